/*
 * Returns the part of a process name before the first colon, for example com.app:remote becomes
 * com.app.
 */
package com.demo.cleanlib.utils;

/**
 * 通用的工具类，方便获取进程名
 */
public class ProcessNameUtils {
  public static String stripProcessSuffix(String processName) {
    if (processName.contains(":")) {
      String[] split = processName.split(":");
      return split[0];
    }
    return processName;
  }
}
