package app.core.base.util;

public class SoundPlayer {
}
