package app.core.base.task;

public class TaskResult {
}
