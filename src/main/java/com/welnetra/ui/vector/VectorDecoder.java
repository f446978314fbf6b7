/*
 * Reads a length-prefixed binary vector image and turns it into a VectorDrawable. loadDrawable
 * opens or receives the stream, and parseStream reads a 4-byte little-endian body length, then
 * walks the body as count-prefixed sections. buildPaths replays the path command bytes against the
 * path params to build one Path per pair of path info entries. Only the file-based overload closes
 * the stream, and a stream that ends early yields null.
 */
package com.welnetra.ui.vector;

import android.graphics.Path;

import com.welnetra.base.Logger;
import com.welnetra.base.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;

public class VectorDecoder {
    private static final String TAG = VectorDecoder.class.getSimpleName();

    /**
     * Returns null when FileUtils.openStream gives no stream or the data ends early. The stream is
     * closed in finally even if parsing throws, and a failed close is swallowed so the parsed
     * drawable is still returned.
     */
    public static VectorDrawable loadDrawable(int p, String fileName) {
        InputStream is = FileUtils.openStream(p, fileName);
        VectorDrawable drawable = null;

        if (is != null) {
            Logger.info(TAG, fileName + " is decoding");
            try {
                drawable = parseStream(is);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        return drawable;
    }

    /**
     * Leaves the stream open; the caller keeps ownership of it.
     */
    public static VectorDrawable loadDrawable(InputStream is) {
        return parseStream(is);
    }

    private static VectorDrawable parseStream(InputStream is) {
        VectorDrawable drawable = null;
        byte[] bytes;
        int size;

        try {
            byte[] header = new byte[4];
            readFully(is, header);
            // The header's little-endian int sizes the body buffer, e.g. header bytes 0x20 0x01
            // 0x00 0x00 give 288. A negative value makes the allocation throw
            // NegativeArraySizeException, which the IOException catch does not handle.
            bytes = new byte[readInt(header, 0)];

            readFully(is, bytes);
        } catch (IOException e) {
            // A stream shorter than its header or its declared body yields null.
            return drawable;
        }

        // Every count takes 4 bytes, and pos then moves by the count itself, e.g. a command count
        // of 12 read at pos 8 puts the next count at 8 + 4 + 12 = 24.
        size = 4;
        int pos = 0;
        int nCommands;
        int nFillColors;
        int nParams;
        int nPathInfos;
        int nPathCommands;
        int nPathParams;
        int viewportWidth = readInt(bytes, pos);
        pos += size;
        int viewportHeight = readInt(bytes, pos);
        pos += size;
        nCommands = readInt(bytes, pos);
        pos += size;
        // The top-level commands are copied even for a zero count, giving an empty array rather
        // than null, since the VectorDrawable constructor rejects null commands.
        byte[] commands = readBytes(bytes, pos, nCommands);
        pos += nCommands;
        nFillColors = readInt(bytes, pos);
        pos += size;
        // Zero-count sections become null instead of empty arrays; the byte-to-int and
        // byte-to-float conversion is done natively.
        int[] fillColors = nFillColors > 0 ? VgUtils.nativeBytesToInts(bytes, pos, nFillColors) : null;
        pos += nFillColors;
        nParams = readInt(bytes, pos);
        pos += size;
        float[] params = nParams > 0 ? VgUtils.nativeBytesToFloats(bytes, pos, nParams) : null;
        pos += nParams;
        nPathInfos = readInt(bytes, pos);
        pos += size;
        int[] pathInfos = nPathInfos > 0 ? VgUtils.nativeBytesToInts(bytes, pos, nPathInfos) : null;
        pos += nPathInfos;
        nPathCommands = readInt(bytes, pos);
        pos += size;
        byte[] pathCommands = nPathCommands > 0 ? readBytes(bytes, pos, nPathCommands) : null;
        pos += nPathCommands;
        nPathParams = readInt(bytes, pos);
        pos += size;
        float[] pathParams = nPathParams > 0 ? VgUtils.nativeBytesToFloats(bytes, pos, nPathParams) : null;
        pos += nPathParams;

        drawable = new VectorDrawable(viewportWidth, viewportHeight, commands, fillColors,
                params, buildPaths(pathInfos, pathCommands, pathParams));
        return drawable;
    }

    /**
     * Each path takes two pathInfos entries, its command count then its param count, so 6 entries
     * build 3 paths; an odd length logs an error and yields null. The command and param cursors
     * run on across paths, so each path reads right after the previous one.
     */
    private static Path[] buildPaths(int[] pathInfos, byte[] commands, float[] params) {
        if (pathInfos == null) {
            return null;
        }
        if (pathInfos.length % 2 != 0) {
            Logger.errorMessage(TAG, "invalid path infos");
            return null;
        }

        Path path;
        int pathIndex = -1;
        // The previous command, last control point, current point (tempX, tempY) and subpath start
        // live outside the per-path loop and are not reset, so a relative command at the start of
        // a path is offset from where the previous path ended.
        byte preCmd = 0;
        float lastCtrlX = 0.0f;
        float lastCtrlY = 0.0f;
        float tempX = 0.0f;
        float tempY = 0.0f;
        float startX = 0.0f;
        float startY = 0.0f;

        final Path[] paths = new Path[pathInfos.length / 2];

        int paramIndex = -1;
        int commandIndex = -1;
        int infoIndex = -1;
        while (pathIndex < paths.length - 1) {
            path = new Path();
            paths[++pathIndex] = path;
            int nCommands = pathInfos[++infoIndex];
            int nParams = pathInfos[++infoIndex];

            path.incReserve(nParams);

            while (--nCommands >= 0) {
                byte command = commands[++commandIndex];
                float coordX = 0.0f;
                float coordY = 0.0f;

                // 0x20 marks coordinates relative to the current point
                if ((command & 0x20) != 0) {
                    // Clearing the flag lets relative and absolute forms share one case, with the
                    // current point as the offset added to each coordinate.
                    command &= ~0x20;
                    coordX = tempX;
                    coordY = tempY;
                }

                switch (command) {
                    case 17: // close
                        // Adds a line back to the subpath start only when the current point
                        // differs from it, and moves the current point there.
                        if (tempX != startX || tempY != startY) {
                            tempX = startX;
                            tempY = startY;
                            path.lineTo(tempX, tempY);
                        }
                        break;
                    case 0: // even-odd fill
                        path.setFillType(Path.FillType.EVEN_ODD);
                        break;
                    case 1: // move to
                        tempX = params[++paramIndex] + coordX;
                        tempY = params[++paramIndex] + coordY;
                        path.moveTo(tempX, tempY);
                        startX = tempX;
                        startY = tempY;
                        break;
                    case 2: // line to
                        tempX = params[++paramIndex] + coordX;
                        tempY = params[++paramIndex] + coordY;
                        path.lineTo(tempX, tempY);
                        break;
                    case 3: // horizontal line to
                        tempX = params[++paramIndex] + coordX;
                        path.lineTo(tempX, tempY);
                        break;
                    case 4: // vertical line to
                        tempY = params[++paramIndex] + coordY;
                        path.lineTo(tempX, tempY);
                        break;
                    case 5: { // point count followed by line-to points
                        // The point count is stored as a float and truncated, e.g. 3.0 followed by
                        // six floats adds three lines. In relative form every point is offset from
                        // the point current before the command, not from the previous point in the
                        // list.
                        int nPoints = (int) params[++paramIndex];
                        while (--nPoints >= 0) {
                            tempX = params[++paramIndex] + coordX;
                            tempY = params[++paramIndex] + coordY;
                            path.lineTo(tempX, tempY);
                        }
                        break;
                    }
                    case 7: { // cubic to
                        float x1 = params[++paramIndex] + coordX;
                        float y1 = params[++paramIndex] + coordY;
                        lastCtrlX = params[++paramIndex] + coordX;
                        lastCtrlY = params[++paramIndex] + coordY;
                        tempX = params[++paramIndex] + coordX;
                        tempY = params[++paramIndex] + coordY;
                        path.cubicTo(x1, y1, lastCtrlX, lastCtrlY, tempX, tempY);
                        break;
                    }
                    case 8: { // smooth cubic to
                        float x1;
                        float y1;
                        // After a cubic, the first control point mirrors the last one through the
                        // current point, e.g. current x 10 and last control x 6 give 14. Otherwise
                        // only one control pair is read and used for both.
                        if (preCmd == 7 || preCmd == 8) {
                            x1 = tempX * 2 - lastCtrlX;
                            y1 = tempY * 2 - lastCtrlY;
                            lastCtrlX = params[++paramIndex] + coordX;
                            lastCtrlY = params[++paramIndex] + coordY;
                        } else {
                            lastCtrlX = params[++paramIndex] + coordX;
                            lastCtrlY = params[++paramIndex] + coordY;
                            x1 = lastCtrlX;
                            y1 = lastCtrlY;
                        }
                        tempX = params[++paramIndex] + coordX;
                        tempY = params[++paramIndex] + coordY;
                        path.cubicTo(x1, y1, lastCtrlX, lastCtrlY, tempX, tempY);
                        break;
                    }
                    case 9: // quadratic to
                        lastCtrlX = params[++paramIndex] + coordX;
                        lastCtrlY = params[++paramIndex] + coordY;
                        tempX = params[++paramIndex] + coordX;
                        tempY = params[++paramIndex] + coordY;
                        path.quadTo(lastCtrlX, lastCtrlY, tempX, tempY);
                        break;
                    case 16: // smooth quadratic to
                        // After a quadratic, the control point mirrors the previous one through
                        // the current point. Otherwise a straight line is drawn and the old
                        // current point becomes the control for a later smooth quadratic.
                        if (preCmd == 9 || preCmd == 16) {
                            lastCtrlX = tempX * 2 - lastCtrlX;
                            lastCtrlY = tempY * 2 - lastCtrlY;
                            tempX = params[++paramIndex] + coordX;
                            tempY = params[++paramIndex] + coordY;
                            path.quadTo(lastCtrlX, lastCtrlY, tempX, tempY);
                        } else {
                            float x1 = params[++paramIndex] + coordX;
                            float y1 = params[++paramIndex] + coordY;
                            path.lineTo(x1, y1);
                            lastCtrlX = tempX;
                            lastCtrlY = tempY;
                            tempX = x1;
                            tempY = y1;
                        }
                        break;
                    default:
                        break;
                }

                // The relative flag is already cleared, so relative and absolute curves chain the
                // same way into the smooth cases.
                preCmd = command;
            }
        }

        return paths;
    }

    private static byte[] readBytes(byte[] bytes, int offset, int len) {
        byte[] ret = new byte[len];
        System.arraycopy(bytes, offset, ret, 0, len);
        return ret;
    }

    /**
     * Loops because one read may return fewer bytes than asked; end of stream before the buffer is
     * full throws IOException.
     */
    private static void readFully(InputStream is, byte[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int n = is.read(buf, off, buf.length - off);
            if (n < 0) {
                throw new IOException("unexpected end of stream");
            }
            off += n;
        }
    }
    
    /**
     * Little-endian: the byte at offset is lowest, e.g. 0x01 0x02 0x00 0x00 gives 0x0201 = 513.
     * Each byte is masked with 0xff so sign extension cannot set higher bits.
     */
    private static int readInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff)
                | ((bytes[offset + 1] & 0xff) << 8)
                | ((bytes[offset + 2] & 0xff) << 16)
                | ((bytes[offset + 3] & 0xff) << 24);
    }
}
