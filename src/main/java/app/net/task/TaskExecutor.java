package app.net.task;

public class TaskExecutor {
}
