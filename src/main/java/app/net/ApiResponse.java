package app.net;

public class ApiResponse {
}
