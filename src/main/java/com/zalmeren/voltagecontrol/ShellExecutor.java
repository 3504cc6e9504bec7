package com.zalmeren.voltagecontrol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The persistent root shell: one su process, started by the first command, that runs each
 * command and answers with everything it printed, error stream included.
 */
public enum ShellExecutor {
    INSTANCE;

    /** Echoed after each command, so the answer ends where this line is read. */
    private static final String END_MARKER = "--vc-end-of-answer--";

    private Process process;
    private Writer input;
    private BufferedReader output;

    /**
     * Runs one command and returns its output, each line ending in "\n". A shell that cannot be
     * started, is refused or has ended answers "" and is started again by the next command.
     */
    public synchronized String runCommand(String command) {
        StringBuilder answer = new StringBuilder();
        try {
            if (process == null) {
                // Errors share the output stream, so messages such as "No such file" land in the
                // answer.
                process = new ProcessBuilder("su").redirectErrorStream(true).start();
                input = new OutputStreamWriter(process.getOutputStream());
                output = new BufferedReader(new InputStreamReader(process.getInputStream()));
            }
            // The marker's echo runs whether the command succeeded or not. The marker must never
            // appear in a command's own output, or the answer ends early.
            input.write(command + "\necho " + END_MARKER + "\n");
            input.flush();
            String line;
            // null means the shell has ended, e.g. su was refused. The shell is then released and
            // "" returned.
            while ((line = output.readLine()) != null) {
                // Output without a final newline runs into the marker's line.
                if (line.endsWith(END_MARKER)) {
                    line = line.substring(0, line.length() - END_MARKER.length());
                    if (line.length() > 0) {
                        answer.append(line).append("\n");
                    }
                    return answer.toString();
                }
                answer.append(line).append("\n");
            }
        } catch (IOException ignored) {
        }
        // Reached at the end of the stream or on an IOException; any partial output is dropped.
        release();
        return "";
    }

    /** Whether the shell runs as root. */
    public boolean isRooted() {
        // Starts the shell if needed; a refused su answers "" and so gives false.
        return runCommand("id").contains("uid=0");
    }

    /** Whether a root shell can be had: it is started and answers. */
    public boolean isAvailable() {
        return runCommand("echo available").contains("available");
    }

    /** Ends the shell; the next command starts it again. */
    public synchronized void release() {
        if (process != null) {
            // The closed streams stay in their fields until the next start replaces them.
            process.destroy();
            try {
                input.close();
                output.close();
            } catch (IOException ignored) {
            }
            process = null;
        }
    }
}
