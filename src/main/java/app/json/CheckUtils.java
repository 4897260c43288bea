package app.json;

public class CheckUtils {
}
