package app.net.task;

public interface TaskCallback {
}
