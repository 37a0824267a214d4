package com.sun.cluster.cfgchk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CfgchkPropertiesTest {

    @Test
    void readsTypedValuesFromFileAndFallsBackOnBadText(@TempDir File dir) throws Exception {
        File f = new File(dir, "cfgchk");
        Files.writeString(f.toPath(), "hex=0x1F\nbad=abc\nlong=0x10\nflag=yes\n");
        CfgchkProperties p = CfgchkProperties.getCfgchkProperties(f.getPath(), true);
        assertEquals(31, CfgchkProperties.intFromProps("hex", 5, p));
        assertEquals(5, CfgchkProperties.intFromProps("bad", 5, p));
        assertEquals(7L, CfgchkProperties.longFromProps("long", 7L, p));
        assertFalse(CfgchkProperties.booleanFromProps("flag", true, p));
        assertEquals("d", CfgchkProperties.stringFromProps("none", "d", p));
        assertThrows(FileNotFoundException.class,
            () -> new CfgchkProperties(new File(dir, "missing").getPath()));
    }
}
