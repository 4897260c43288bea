package app.net;

public class DownloadTask {
}
