package app.json;

public class KeyValueStore {
}
