package app.json;

public abstract class SimpleTextWatcher {
}
