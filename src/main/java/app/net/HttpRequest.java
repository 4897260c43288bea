package app.net;

public abstract class HttpRequest {
}
