/*
 * Checks Logger's output through Robolectric's captured log. Each message goes out as a boxed
 * block under a tag, with optional thread and stack lines, and long blocks are split into chunks.
 * The tests fetch ShadowLog entries by tag and split them on newlines to check each line of the
 * box.
 */
package com.bririvio.utilslib.grhty.grhty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

  /** Each test starts from a fresh printer: tags and levels are kept per thread. */
  @Before public void freshPrinter() {
    Logger.setPrinter(new Logger.Builder());
  }

  @Test public void printsABoxedMessageUnderItsTag() {
    Logger.getPrinter().log("hello");
    // The default tag; tag("net") below logs under "$L-net" instead.
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("$L");
    assertEquals(1, logs.size());
    assertEquals(Log.DEBUG, logs.get(0).type);
    String[] lines = logs.get(0).msg.split("\n");
    assertTrue(lines[0].startsWith("┏━"));
    assertEquals("┃Thread: " + Thread.currentThread().getName(), lines[1]);
    assertTrue(lines[2].startsWith("┃┄"));
    // the two frames that led here, the calling method last
    assertTrue(lines[4].contains("LoggerTest.printsABoxedMessageUnderItsTag (LoggerTest.java:"));
    assertEquals("┃hello", lines[lines.length - 2]);
    assertTrue(lines[lines.length - 1].startsWith("┗━"));

    Logger.tag("net").log("second");
    // With thread info and two frames, six lines come before the message, so the message is at
    // index 6.
    assertEquals("┃second", ShadowLog.getLogsForTag("$L-net").get(0).msg.split("\n")[6]);
  }

  @Test public void aBuiltPrinterReplacesTheDefault() {
    Logger.LogPolicy policy = new Logger.DefaultPolicy();
    policy.showThreadInfo = false;
    policy.showStackTrace = false;
    Logger.setPrinter(new Logger.Builder().withPolicy(policy));
    Logger.getPrinter().log("plain");
    String[] lines = ShadowLog.getLogsForTag("$L").get(0).msg.split("\n");
    // With thread and stack turned off, only the top border, the message and the bottom border
    // remain.
    assertEquals(3, lines.length);
    assertEquals("┃plain", lines[1]);
  }

  @Test public void longMessagesGoOutInChunksCutAfterALineBreak() {
    StringBuilder message = new StringBuilder();
    for (int line = 0; line < 4; line++) {
      for (int i = 0; i < 1000; i++) {
        // Four lines of 1000 copies of one letter each make 4004 characters with their newlines,
        // more than one chunk of at most 3001 can hold.
        message.append((char) ('a' + line));
      }
      message.append('\n');
    }
    Logger.getPrinter().log(message.toString());
    List<ShadowLog.LogItem> chunks = ShadowLog.getLogsForTag("$L");
    assertTrue(chunks.size() > 1);
    StringBuilder whole = new StringBuilder();
    for (ShadowLog.LogItem chunk : chunks) {
      assertTrue(chunk.msg.length() <= 3001);
      assertTrue(chunk.msg.endsWith("\n"));
      whole.append(chunk.msg);
    }
    assertTrue(whole.toString().startsWith("┏"));
    // The replace also turns the final newline into "\n┃", so a line starting with the side border
    // must follow the last message line.
    assertTrue(whole.toString().contains("┃" + message.toString().replace("\n", "\n┃")));
    assertFalse(whole.toString().contains("\n\n"));
  }
}
