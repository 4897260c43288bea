package com.torleto.platform.tools;

public class WhiteListHelper {
}
