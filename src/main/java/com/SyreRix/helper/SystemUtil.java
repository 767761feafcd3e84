/*
 * Starts processes and gathers their standard output into one string, either directly or inside
 * su. Both paths share readOutput and turn any exception into an empty string.
 */
package com.SyreRix.helper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

/**
 * Runs command lines and returns what they print on standard output, without the final line break.
 * An empty string means the command printed nothing or could not start.
 */
public class SystemUtil {

    public static String execShellCmd(String cmd) {
        try {
            // exec(String) splits on spaces without a shell, so pipes, quotes and redirects are
            // not interpreted.
            return readOutput(Runtime.getRuntime().exec(cmd));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs the command line in a su shell, followed by exit so that the shell ends.
     */
    public static String execRootCmd(String cmd) {
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            // The exit line ends the su shell, so its output reaches its end and readOutput can
            // return.
            os.writeBytes(cmd + "\n");
            os.writeBytes("exit\n");
            os.flush();
            return readOutput(process);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads to the end of output before waitFor, so a full pipe cannot stall the process. Lines
     * join with "\n" and the last break is dropped, so "a\nb\n" gives "a\nb". Standard error is
     * not read.
     */
    private static String readOutput(Process process) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            if (builder.length() > 0)
                builder.append("\n");
            builder.append(line);
        }
        reader.close();
        process.waitFor();
        return builder.toString();
    }
}
