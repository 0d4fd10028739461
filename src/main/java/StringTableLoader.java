/*
 * Loads a fixed number of lines into a string table. The lines are read either as plain text or,
 * when no text stream is given, as comma-separated signed byte values decoded as UTF-8. load must
 * run before getLine, which returns null for an index out of range or for a line that was empty or
 * missing.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class StringTableLoader {
    private String[] lines;

    public final boolean load(InputStream textStream, InputStream binaryStream, int bufferSize, int count) {
        boolean loaded = true;
        if (textStream != null) {
            Reader reader = new InputStreamReader(textStream);
            // bufferSize caps the number of characters in one line.
            char[] buffer = new char[bufferSize];
            lines = new String[count];
            try {
                for (int i = 0; i < count; i++) {
                    // An empty line or the end of the stream gives null, so a short file leaves
                    // the remaining entries null.
                    lines[i] = readLine(reader, buffer);
                }
            } catch (IOException e) {
                loaded = false;
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        } else {
            Reader reader = new InputStreamReader(binaryStream);
            char[] charBuffer = new char[bufferSize];
            // Half the character buffer is enough, since n values take at least 2n - 1 characters.
            byte[] byteBuffer = new byte[bufferSize / 2];
            lines = new String[count];
            try {
                for (int i = 0; i < count; i++) {
                    String line;
                    // Each line is a comma-separated list of byte values forming UTF-8 text
                    if ((line = readLine(reader, charBuffer)) != null) {
                        int index = -1;
                        boolean done = false;
                        int bytesRead = 0;
                        while (!done) {
                            if (bytesRead > 0) {
                                // For "12,-3,45": the first value spans 0..2 with index -1; index
                                // then moves to the comma at 2 and the value spans 3..5; then
                                // index moves to 5 and, with no comma left, the value runs to the
                                // end.
                                index = line.indexOf(',', index + 1);
                            }
                            int nextIndex;
                            if ((nextIndex = line.indexOf(',', index + 1)) == -1) {
                                done = true;
                                nextIndex = line.length();
                            }
                            // Byte.parseByte accepts -128 to 127; other text throws
                            // NumberFormatException, which the IOException handler does not catch.
                            byteBuffer[bytesRead++] = Byte.parseByte(line.substring(index + 1, nextIndex));
                        }
                        byte[] trimmedBuffer = new byte[bytesRead];
                        System.arraycopy(byteBuffer, 0, trimmedBuffer, 0, bytesRead);
                        lines[i] = new String(trimmedBuffer, "UTF-8");
                        continue;
                    }
                    lines[i] = null;
                }
            } catch (IOException e) {
                loaded = false;
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return loaded;
    }

    private static String readLine(Reader reader, char[] buffer) throws IOException {
        String result = null;
        try {
            int character;
            int index = 0;
            // 10 is '\n', which ends a line, and -1 ends the stream; 13, '\r', is dropped so CRLF
            // lines read the same as LF ones.
            while ((character = reader.read()) != 10 && character != -1) {
                if (character != 13) {
                    buffer[index++] = (char) character;
                }
            }
            // result stays null if any exception is raised above, such as a line longer than
            // buffer overrunning it.
            result = index == 0 ? null : new String(buffer, 0, index);
        } catch (Exception e) {
        }
        return result;
    }

    public final String getLine(int index) {
        String result = null;
        if (index > -1 && index < lines.length) {
            result = lines[index];
        }
        return result;
    }
}
