/*
 * Static logging facade over one shared DefaultPrinter: callers optionally chain debug() or tag(),
 * then call log(). The printer keeps level, tag, text buffer and an appending flag per thread in
 * ThreadLocals, so settings made on one thread leave others alone. log asks the policy, then
 * logMessage builds a block of top border, optional thread line, optional stack lines from
 * TraceInfoImpl, message and bottom border, each inner line prefixed by the middle corner.
 * printChunks splits blocks over 3000 characters and hands the pieces to the LogPrinter;
 * ConsolePrinter routes them to android.util.Log, and Builder makes replacement printers for
 * setPrinter.
 */
package com.bririvio.utilslib.grhty.grhty;

import android.text.TextUtils;

public final class Logger implements LogConfig {

  /**
   * Single printer behind every static call; it starts with the no-arg DefaultPrinter setup of
   * DefaultPolicy, box borders, console output and level 0.
   */
  private static LogConfig.Printer printer = new DefaultPrinter();

  private Logger() {
    // Throws even when reached by reflection, so the class can only be used through its static
    // members.
    throw new AssertionError("no instance.");
  }

  /**
   * Sets the calling thread's log level on the shared printer to 2, which is Log.d.
   */
  public static LogConfig.Printer getPrinter() {
    // Returns the shared printer itself, and the level stays 2 for every later log on this thread
    // until the printer is replaced.
    return printer.debug();
  }

  public static LogConfig.Printer tag(String tag) {
    // The tag stays set for later log calls on this thread until tag is called again, because log
    // never clears it.
    return printer.tag(tag);
  }

  /**
   * Replaces the printer for all threads; per-thread tags and levels start over at the new
   * printer's defaults.
   */
  public static void setPrinter(Builder builder) {
    printer = builder.build();
  }

  /**
   * Keeps every LogPolicy default: thread info and stack trace shown, offset 0, two methods, and
   * every message allowed.
   */
  public static class DefaultPolicy extends LogPolicy {

  }

  /**
   * Supplies the corners and dividers; topDivider is reused for the bottom border, and
   * middleDivider separates the sections inside the block.
   */
  public static class BoxFormatSettings extends LogConfig.FormatSettings {

    public BoxFormatSettings() {
      super.topCorner = '┏';
      super.middleCorner = '┃';
      super.bottomCorner = '┗';
      super.topDivider = "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501";
      super.middleDivider = "\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504";
    }
  }

  public static class ConsolePrinter implements LogConfig.LogPrinter {

    @Override
    public void print(int logLevel, String tag, String msg) {
      // Levels 0 to 5 go to verbose, info, debug, warn, error and wtf in that order, so info ranks
      // below debug here; any other value is dropped without output.
      switch (logLevel) {
        case 0:
          android.util.Log.v(tag, msg);
          break;
        case 1:
          android.util.Log.i(tag, msg);
          break;
        case 2:
          android.util.Log.d(tag, msg);
          break;
        case 3:
          android.util.Log.w(tag, msg);
          break;
        case 4:
          android.util.Log.e(tag, msg);
          break;
        case 5:
          android.util.Log.wtf(tag, msg);
          break;
        default:
          break;
      }
    }
  }

  /**
   * The settings are fixed when it is built, but stackTrace reads the current thread's stack on
   * each call, so it reports whichever code is logging at that moment.
   */
  public static class TraceInfoImpl implements LogConfig.TraceInfo {

    /**
     * Frames to skip past the first frame outside Logger before output starts.
     */
    private final int methodOffset;
    /**
     * How many frames are shown, counting from the first frame after the skipped ones.
     */
    private final int methodCount;
    /**
     * Index in the raw trace where the search for the caller begins.
     */
    private final int startIndex;

    public TraceInfoImpl(int methodOffset, int methodCount, int startIndex) {
      this.methodOffset = methodOffset;
      this.methodCount = methodCount;
      this.startIndex = startIndex;
    }

    /**
     * Returns the index of the first frame, from index on, that is outside Logger; -1 if there is none.
     */
    private static int findCallerIndex(int index, StackTraceElement[] elements) {
      for (int i = index; i < elements.length; i++) {
        StackTraceElement e = elements[i];
        // Cuts off any inner-class suffix after '$', so Logger$DefaultPrinter and
        // Logger$TraceInfoImpl count as Logger and are skipped.
        String name = e.getClassName().split("\\$")[0];
        if (!name.equals(Logger.class.getName())) {
          return i;
        }
      }
      return -1;
    }

    private static String formatElement(StackTraceElement e) {
      StringBuilder builder = new StringBuilder();
      String[] classNameParts = e.getClassName().split("\\.");
      String className = classNameParts[classNameParts.length - 1];
      builder.append(className)
              .append('.').append(e.getMethodName()).append(' ')
              .append('(')
              .append(e.getFileName()).append(':').append(e.getLineNumber())
              .append(')');
      return builder.toString();
    }

    @Override
    public String threadInfo() {
      return "Thread: " + Thread.currentThread().getName();
    }

    @Override
    public String stackTrace() {
      StackTraceElement[] trace = Thread.currentThread().getStackTrace();
      // Both built-in printers pass a start index of 2; the result is the first frame whose outer
      // class is not Logger, which is the code that called log.
      int callerIndex = findCallerIndex(startIndex, trace);
      //wait,我们想要的是callerIndex之后,不包括Log类在内现有新的调用
      int stackOffset = callerIndex + methodOffset;
      // Example: callerIndex 5, methodOffset 0 and methodCount 2 give stackOffset 5 and
      // stackCountOffset 7, so frames 5 and 6 are printed.
      int stackCountOffset = callerIndex + methodCount + methodOffset;
      // The clamping keeps both bounds inside the array when the trace is shorter than the
      // requested window; when callerIndex plus the offset reaches the end, only the last frame is
      // left.
      if (stackOffset >= trace.length) {
        stackOffset = trace.length - 1;
      }
      if (stackCountOffset > trace.length) {
        stackCountOffset = trace.length;
      }
      StringBuilder builder = new StringBuilder();
      String indent = "";
      // Runs from the outermost requested frame down to the caller, adding two spaces of indent
      // per line, so the direct caller comes last and is indented most.
      for (int i = stackCountOffset - 1; i >= stackOffset; i--) {
        String line = formatElement(trace[i]);
        builder.append(indent).append(line).append('\n');
        indent += "  ";
      }
      return builder.toString();
    }
  }

  public static class DefaultPrinter implements Printer {

    private final LogPolicy policy;
    private final FormatSettings formatSettings;
    private final TraceInfo traceInfo;
    /**
     * Base tag; when a thread has set its own tag, getFullTag appends it after a dash.
     */
    private final String tag;
    private final LogPrinter logPrinter;
    private final int defaultLogLevel;

    /**
     * One StringBuilder per thread, reused from call to call, so threads that log at the same time
     * never write into the same buffer.
     */
    private final ThreadLocal<StringBuilder> builders = new ThreadLocal<StringBuilder>() {
      @Override
      protected StringBuilder initialValue() {
        return this.initialBuilder();
      }

      protected StringBuilder initialBuilder() {
        return new StringBuilder();
      }
    };

    /**
     * Starts at defaultLogLevel; only debug changes it.
     */
    private final ThreadLocal<Integer> logLevels = new ThreadLocal<Integer>() {
      @Override
      protected Integer initialValue() {
        return this.initialLogLevel();
      }

      protected Integer initialLogLevel() {
        return defaultLogLevel;
      }
    };
    private final ThreadLocal<String> tags = new ThreadLocal<String>() {
      @Override
      protected String initialValue() {
        return this.initialTag();
      }

      protected String initialTag() {
        return "";
      }
    };
    /**
     * Per-thread flag that picks logMessage's branch: true only adds message lines to the buffer
     * without printing, false builds and prints a full block.
     */
    private final ThreadLocal<Boolean> appending = new ThreadLocal<Boolean>() {
      @Override
      protected Boolean initialValue() {
        return this.initialAppending();
      }

      protected Boolean initialAppending() {
        return false;
      }
    };

    private DefaultPrinter() {
      policy = new DefaultPolicy();
      formatSettings = new BoxFormatSettings();
      // stackOffset and methodCount are copied here, so changing them later on the policy does not
      // move the trace window.
      traceInfo = new TraceInfoImpl(policy.stackOffset, policy.methodCount, 2);
      tag = "$L";
      logPrinter = new ConsolePrinter();
      // 0 makes the default level Log.v until debug raises it to 2.
      defaultLogLevel = 0;
    }

    /**
     * Null or empty arguments get the same defaults as the no-arg constructor; defaultLogLevel
     * is used as given.
     */
    private DefaultPrinter(LogPolicy policy, FormatSettings formatSettings, TraceInfo traceInfo, String tag, int defaultLogLevel, LogPrinter logPrinter) {
      //讲道理,不存在这种没有,所以默认都不应该为空
      if (policy == null) {
        // The policy is resolved first because the TraceInfo fallback below reads stackOffset and
        // methodCount from it.
        policy = new DefaultPolicy();
      }
      if (formatSettings == null) {
        formatSettings = new BoxFormatSettings();
      }
      if (traceInfo == null) {
        traceInfo = new TraceInfoImpl(policy.stackOffset, policy.methodCount, 2);
      }
      // TextUtils.isEmpty treats both null and the empty string as missing.
      if (TextUtils.isEmpty(tag)) {
        tag = "$L";
      }
      if (logPrinter == null) {
        logPrinter = new ConsolePrinter();
      }
      this.policy = policy;
      this.formatSettings = formatSettings;
      this.traceInfo = traceInfo;
      this.tag = tag;
      this.logPrinter = logPrinter;
      this.defaultLogLevel = defaultLogLevel;
    }

    private void setTag(String tag) {
      tags.set(tag);
    }

    private boolean isAppending() {
      return appending.get();
    }

    private int getLogLevel() {
      return logLevels.get();
    }

    private void printLog(String log) {
      printChunks(log);
    }

    private String buildEllipsis() {
      String ellipsis = "...";
      return prefixLines(ellipsis, false) + '\n';
    }

    /**
     * Gives one line with the corner and the thread name, followed by a separator line made of the
     * middle corner and middleDivider.
     */
    private String buildThreadLines() {
      String threadTrace = traceInfo.threadInfo();
      StringBuilder builder = new StringBuilder();
      builder.append(prefixLines(threadTrace, false)).append('\n');
      builder.append(buildSeparator());
      return builder.toString();
    }

    private String buildTopBorder() {
      return String.valueOf(formatSettings.topCorner) + formatSettings.topDivider + '\n';
    }

    /**
     * The full block is built in a fixed order (top border, thread section, stack section,
     * message, bottom border) and sent in a single printLog call, so its lines stay together.
     */
    private void logMessage(String message) {
      //是否需要显示
      StringBuilder builder = getBuilder();
      if (isAppending()) {
        builder.append(buildMessageLines(message)).append(buildEllipsis());
      } else {
        // The buffer is reused per thread, so it has to be emptied first; otherwise the previous
        // block would be printed again in front of the new one.
        builder.delete(0, builder.length()).append(buildTopBorder());
        if (policy.showThreadInfo) {
          builder.append(buildThreadLines());
        }
        if (policy.showStackTrace) {
          builder.append(buildStackLines());
        }
        builder.append(buildMessageLines(message)).append(buildBottomBorder());
        printLog(builder.toString());
      }
    }

    /**
     * Puts middleCorner at the start and after every newline, so each line of a multi-line text
     * stays inside the box; for example a\nb becomes ┃a\n┃b, and empty content becomes just the
     * corner.
     */
    private String prefixLines(String content, boolean isEnded) {
      String prefixed = "";
      if (content.equals("")) {
        prefixed = prefixed + formatSettings.middleCorner;
      } else {
        String corner = formatSettings.middleCorner + "";
        prefixed = formatSettings.middleCorner + content.replace("\n", "\n" + corner);
        // Stack text ends with a newline, which turns into a trailing newline plus corner; cutting
        // the last two characters removes them, because buildStackLines adds its own newline.
        if (isEnded && prefixed.endsWith("" + formatSettings.middleCorner)) {
          prefixed = prefixed.substring(0, prefixed.length() - 2);
        }
      }
      return prefixed;
    }

    private void setLogLevel(int level) {
      logLevels.set(level);
    }

    private String getTag() {
      return tags.get();
    }

    private String buildSeparator() {
      return formatSettings.middleCorner + formatSettings.middleDivider + '\n';
    }

    private StringBuilder getBuilder() {
      return builders.get();
    }

    // Long messages are split into chunks, preferably at line breaks
    private void printChunks(String messages) {
      int CHUNK_SIZE = 3000;
      int messages_len = messages.length();
      // A block of 3000 characters or fewer goes out in one print call.
      if (messages_len <= CHUNK_SIZE) {
        this.logPrinter.print(getLogLevel(), getFullTag(), messages);
      } else {
        // Long blocks lock on the printer, so the chunks of two threads' long blocks are not mixed
        // together.
        synchronized (this) {
          int i = 0;
          int last_i = 0;
          int last_newline = -1;
          while (i < messages_len) {
            // A chunk closes once it passes 3000 characters, ending just after the last newline
            // seen since last_i or else at i; with no newlines a 7000-character block prints as
            // [0,3001), [3001,6002) and [6002,7000).
            if (i - last_i > CHUNK_SIZE) {
              int end = last_newline >= last_i ? last_newline + 1 : i;
              String chunk = messages.substring(last_i, end);
              this.logPrinter.print(getLogLevel(), getFullTag(), chunk);
              last_i = end;
            }
            if ('\n' == messages.charAt(i)) {
              last_newline = i;
            }
            // At the last character everything since last_i is flushed, so the tail is printed
            // even when it is shorter than a chunk.
            if (i == messages_len - 1) {
              String chunk = messages.substring(last_i, messages_len);
              this.logPrinter.print(getLogLevel(), getFullTag(), chunk);
            }
            i++;
          }
        }
      }
    }

    private String buildStackLines() {
      StringBuilder builder = new StringBuilder();
      builder.append(prefixLines(traceInfo.stackTrace(), true)).append('\n');
      builder.append(buildSeparator());
      return builder.toString();
    }

    private String buildBottomBorder() {
      return String.valueOf(formatSettings.bottomCorner) + formatSettings.topDivider + '\n';
    }

    private String getFullTag() {
      String tag = this.getTag();
      // For example base tag $L with thread tag Net gives $L-Net, and with no thread tag just $L.
      return TextUtils.isEmpty(tag) ? this.tag : this.tag + "-" + tag;
    }

    private String buildMessageLines(String message) {
      return prefixLines(message, false) + '\n';
    }

    @Override
    public Printer debug() {
      this.setLogLevel(2);
      return this;
    }

    @Override
    public Printer tag(String tag) {
      this.setTag(tag);
      return this;
    }

    @Override
    public void log(String message) {
      // The thread's log level is passed here and to the printer.
      if (policy.shouldLog(this.getLogLevel(), this.getTag())) {
        // A null message is printed as the text null instead of failing in prefixLines.
        logMessage(message == null ? "null" : message);
      }
    }
  }

  /**
   * build makes a fresh TraceInfoImpl from the current policy, so the policy must be non-null at
   * that point. defaultLogLevel becomes the printer's default level.
   */
  public static class Builder {
    private LogPolicy policy;
    private FormatSettings formatSettings;
    private TraceInfo traceInfo;
    private String tag;
    private int defaultLogLevel;
    private LogConfig.LogPrinter logPrinter;

    public Builder() {
      this.policy = new DefaultPolicy();
      this.formatSettings = new BoxFormatSettings();
      this.tag = "$L";
      this.defaultLogLevel = 0;
      this.logPrinter = new ConsolePrinter();
    }

    public LogConfig.Printer build() {
      // traceInfo is rebuilt on every build from the policy's current stackOffset and methodCount,
      // replacing any earlier value.
      this.traceInfo = new TraceInfoImpl(policy.stackOffset, policy.methodCount, 2);
      return new DefaultPrinter(policy, formatSettings, traceInfo, tag, defaultLogLevel, logPrinter);
    }
    //---configure

    public Builder withPolicy(LogPolicy policy) {
      // The policy is stored as given, so the printer reads later changes to showThreadInfo,
      // showStackTrace or shouldLog, but not to stackOffset or methodCount, which build copies.
      this.policy = policy;
      return this;
    }


  }
}
