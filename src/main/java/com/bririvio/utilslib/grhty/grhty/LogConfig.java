/*
 * Declares the parts a logger is built from: a chainable printer front end, a policy for what to
 * show and whether to log, border characters, a level-to-output sink, and thread and stack text
 * providers.
 */
package com.bririvio.utilslib.grhty.grhty;

public interface LogConfig {

  interface Printer {
    Printer debug();

    Printer tag(String tag);

    void log(String message);
  }

  class LogPolicy {
    public boolean showThreadInfo = true;
    public boolean showStackTrace = true;
    public int stackOffset = 0;
    public int methodCount = 2;

    /**
     * 是否需要显示信息
     *
     * @return true, show;false,unShow
     */
    public boolean shouldLog(int logLevel, String tag) {
      // Returns true for every level and tag, so nothing is filtered unless a subclass overrides
      // this.
      return true;
    }
  }

  interface LogPrinter {
    void print(int logLevel, String tag, String msg);
  }

  class FormatSettings {
    public char topCorner = ' ';
    public char middleCorner = ' ';
    public char bottomCorner = ' ';
    public String topDivider = "";
    public String middleDivider = "";

  }

  interface TraceInfo {
    String threadInfo();

    String stackTrace();
  }

}
