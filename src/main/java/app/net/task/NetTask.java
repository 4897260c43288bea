package app.net.task;

public abstract class NetTask {
}
