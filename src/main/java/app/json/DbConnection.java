package app.json;

public abstract class DbConnection {
}
