/*
 * Builds minimal Windows shortcut files byte by byte and checks that LnkInfo resolves their target
 * path and directory flag. It also checks that followLink returns the target for a shortcut and
 * the file itself otherwise. The lnk helper writes a header, a one-item ID list and a LinkInfo
 * block that holds either a local base path or a network share, followed by a common path suffix
 * that is appended to it. Missing, empty and truncated shortcuts must give no target.
 */
package net.privozo.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Shortcuts built per [MS-SHLLINK]: header, LinkTargetIDList, LinkInfo. */
public class LnkInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Strings in the LinkInfo block are NUL-terminated ASCII, so each string written gets a
     * trailing zero byte.
     */
    private static byte[] z(String s) {
        return (s + "\0").getBytes(StandardCharsets.US_ASCII);
    }

    /** @param cnrl true for a CommonNetworkRelativeLink, false for VolumeID + LocalBasePath */
    private File lnk(String name, int attributes, boolean cnrl, String base, String suffix) throws Exception {
        // The format is little-endian; 1024 bytes is more than either layout needs, and only the
        // written prefix is saved to disk.
        ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x4C).putInt(0x00021401).putShort((short) 0).putShort((short) 0)
                .put(new byte[] {(byte) 0xC0, 0, 0, 0, 0, 0, 0, 0x46});
        b.putInt(0x1 | 0x2); // HasLinkTargetIDList | HasLinkInfo
        b.putInt(attributes);
        // The header is 0x4C bytes long, as its first field says, so the ID list starts there.
        b.position(0x4C);
        // The size 8 covers the 6-byte item and the 2-byte terminal zero after it.
        b.putShort((short) 8).putShort((short) 6).putInt(0x12345678).putShort((short) 0); // IDList: one item + terminal
        // Remembered so the LinkInfo size can be filled in once the block is complete.
        int li = b.position();
        byte[] target;
        if (cnrl) {
            ByteBuffer n = ByteBuffer.allocate(0x14 + base.length() + 1).order(ByteOrder.LITTLE_ENDIAN);
            n.putInt(n.capacity()).putInt(0).putInt(0x14).putInt(0).putInt(0x00020000).put(z(base));
            target = n.array();
        } else {
            byte[] label = z("A-LONG-VOLUME-LABEL-THAT-PUSHES-THE-SUFFIX-OFFSET-PAST-127-BYTES-SO-IT-NEEDS-ALL-FOUR-BYTES-XXXXXXXXXXX");
            ByteBuffer v = ByteBuffer.allocate(0x10 + label.length).order(ByteOrder.LITTLE_ENDIAN);
            v.putInt(v.capacity()).putInt(3).putInt(0xCAFE).putInt(0x10).put(label);
            target = v.array();
        }
        // Offsets count from the start of LinkInfo, past its 0x1C-byte header. With the long label
        // the VolumeID is 0x10 + 104 = 120 bytes, so the local base path starts at 148 and the
        // suffix, after the 19-byte path, at 167.
        int baseOffset = 0x1C + (cnrl ? 0 : target.length);
        // For the share, the suffix follows the network block directly: 0x1C + 0x14 + 15 = 63.
        int suffixOffset = 0x1C + target.length + (cnrl ? 0 : base.length() + 1);
        // Skips the size field, whose value is not known until the end.
        b.position(li + 4);
        // Flag 1 selects the VolumeID and local base path, flag 2 the network link; offsets of the
        // unused parts stay 0.
        b.putInt(0x1C).putInt(cnrl ? 2 : 1).putInt(cnrl ? 0 : 0x1C).putInt(cnrl ? 0 : baseOffset)
                .putInt(cnrl ? 0x1C : 0).putInt(suffixOffset).put(target);
        if (!cnrl) {
            b.put(z(base));
        }
        b.put(z(suffix));
        // The absolute write fills in the size without moving the position, so the terminal block
        // still goes after the block.
        b.putInt(li, b.position() - li);
        b.putInt(0); // TerminalBlock
        File f = tmp.newFile(name);
        Files.write(f.toPath(), java.util.Arrays.copyOf(b.array(), b.position()));
        return f;
    }

    @Test
    public void resolvesLocalAndNetworkTargets() throws Exception {
        // As the isDirectory checks show, attribute 0x20 gives a file and 0x10 a directory.
        LnkInfo local = new LnkInfo(lnk("local.lnk", 0x20, false, "C:\\data\\report.txt", ""));
        assertEquals("C:\\data\\report.txt", local.getLinkedPath());
        assertFalse(local.isDirectory());

        LnkInfo net = new LnkInfo(lnk("net.lnk", 0x10, true, "\\\\server\\share", "dir\\sub"));
        // The network target is the share name and the suffix joined by a backslash.
        assertEquals("\\\\server\\share\\dir\\sub", net.getLinkedPath());
        assertTrue(net.isDirectory());

        assertEquals(new File("C:\\x\\y.doc"), LnkInfo.followLink(lnk("y.LNK", 0x20, false, "C:\\x\\y.doc", "")));
        File plain = new File("plain.txt");
        assertEquals(plain, LnkInfo.followLink(plain));

        // A shortcut that does not exist is flagged missing instead of failing when it is
        // constructed.
        LnkInfo missing = new LnkInfo(new File(tmp.getRoot(), "gone.lnk"));
        assertTrue(missing.isFileMissing());
        assertNull(missing.getLinkedPath());
    }

    /** A shortcut that is missing, empty or cut short has no target, and following it gives the shortcut itself. */
    @Test
    public void unreadableShortcutsHaveNoTarget() throws Exception {
        File gone = new File(tmp.getRoot(), "gone.lnk");
        assertEquals(gone, LnkInfo.followLink(gone));
        File empty = tmp.newFile("empty.lnk");
        assertNull(new LnkInfo(empty).getLinkedPath());
        assertEquals(empty, LnkInfo.followLink(empty));
        File full = lnk("full.lnk", 0x20, false, "C:\\data\\report.txt", "");
        File cut = tmp.newFile("cut.lnk");
        // 0x60 bytes keep the header and the ID list, which end at 0x56, but cut LinkInfo off
        // after ten bytes.
        Files.write(cut.toPath(), java.util.Arrays.copyOf(Files.readAllBytes(full.toPath()), 0x60));
        assertNull(new LnkInfo(cut).getLinkedPath());
    }
}
