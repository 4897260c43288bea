package com.torleto.platform.tools;

public class AppUtils {
}
