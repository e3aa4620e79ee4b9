/*
 * Stand-in for the mail server that the app's problem reports are sent through (SMTP). A tiny SMTP
 * sink on 127.0.0.1: EHLO/HELO, AUTH PLAIN/LOGIN (accepted without checking), MAIL FROM, RCPT TO,
 * DATA, RSET, NOOP, QUIT. No TLS (STARTTLS is not offered). Each message is kept in memory and,
 * when a folder is given, written there as mail-<n>.eml. Not a real mail server.
 *
 * Start: java stubs/server/standin/MailSink.java <port> [folder]
 * In-process: MailSink m = MailSink.start(0); m.port(); m.mails(); m.stop();
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs a loopback SMTP listener whose accept thread gives each connection its own daemon session
 * thread, and all sessions add to one synchronized mail list.
 */
public class MailSink {
    /** One received message: envelope sender and recipients, and the raw text after DATA. */
    public static class Mail {
        public final String from;
        public final List<String> to;
        public final String raw;

        Mail(String from, List<String> to, String raw) {
            this.from = from;
            this.to = to;
            this.raw = raw;
        }

        @Override
        public String toString() {
            return raw;
        }
    }

    final ServerSocket socket;
    final Path folder;
    final List<Mail> mails = new ArrayList<>();

    public static MailSink start(int port) throws IOException {
        return start(port, null);
    }

    public static MailSink start(int port, String folder) throws IOException {
        return new MailSink(port, folder);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 1) {
            System.err.println("usage: MailSink <port> [folder]");
            System.exit(2);
        }
        MailSink m = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("Mail sink stand-in listening on 127.0.0.1:" + m.port());
        Thread.currentThread().join(); // the sink's threads are daemons: keep the JVM up
    }

    MailSink(int port, String folder) throws IOException {
        this.folder = folder == null ? null : Files.createDirectories(Paths.get(folder));
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "mail-sink");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** A copy of the mails received so far, oldest first. */
    public synchronized List<Mail> mails() {
        return new ArrayList<>(mails);
    }

    void accept() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                Thread t = new Thread(() -> session(c), "mail-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    static void say(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    void session(Socket c) {
        try (Socket s = c) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            say(out, "220 localhost stand-in mail sink");
            String from = null;
            List<String> to = new ArrayList<>();
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.toUpperCase(Locale.ROOT);
                if (cmd.startsWith("EHLO")) {
                    say(out, "250-localhost");
                    say(out, "250-AUTH PLAIN LOGIN");
                    say(out, "250 8BITMIME");
                } else if (cmd.startsWith("HELO")) {
                    say(out, "250 localhost");
                } else if (cmd.startsWith("AUTH PLAIN")) {
                    if (line.trim().length() <= "AUTH PLAIN".length()) {
                        say(out, "334 ");
                        in.readLine();
                    }
                    say(out, "235 2.7.0 Authentication successful");
                } else if (cmd.startsWith("AUTH LOGIN")) {
                    if (line.trim().length() <= "AUTH LOGIN".length()) {
                        say(out, "334 VXNlcm5hbWU6");
                        in.readLine();
                    }
                    say(out, "334 UGFzc3dvcmQ6");
                    in.readLine();
                    say(out, "235 2.7.0 Authentication successful");
                } else if (cmd.startsWith("MAIL FROM:")) {
                    from = line.substring(10).trim();
                    to = new ArrayList<>();
                    say(out, "250 OK");
                } else if (cmd.startsWith("RCPT TO:")) {
                    // RCPT TO is answered 250 even before any MAIL FROM and whatever text follows
                    // the colon, unlike a standard SMTP server, which answers 503 to a recipient
                    // sent out of order.
                    to.add(line.substring(8).trim());
                    say(out, "250 OK");
                } else if (cmd.equals("DATA")) {
                    if (from == null || to.isEmpty()) {
                        say(out, "503 need MAIL FROM and RCPT TO first");
                        continue;
                    }
                    say(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder b = new StringBuilder();
                    while ((line = in.readLine()) != null && !line.equals(".")) {
                        b.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                    }
                    // If the client disconnects before the closing dot, readLine gives null and
                    // the partial text is still stored, whereas an SMTP server discards a
                    // transaction whose data never ended.
                    store(new Mail(from, to, b.toString()));
                    from = null;
                    to = new ArrayList<>();
                    say(out, "250 OK queued");
                } else if (cmd.equals("RSET")) {
                    from = null;
                    to = new ArrayList<>();
                    say(out, "250 OK");
                } else if (cmd.startsWith("NOOP")) {
                    say(out, "250 OK");
                } else if (cmd.equals("QUIT")) {
                    say(out, "221 Bye");
                    return;
                } else {
                    say(out, "502 Command not implemented");
                }
            }
        } catch (IOException ignored) {
        }
    }

    synchronized void store(Mail m) throws IOException {
        mails.add(m);
        if (folder != null) Files.write(folder.resolve("mail-" + mails.size() + ".eml"), m.raw.getBytes(StandardCharsets.UTF_8));
    }
}
