/*
 * Tests the resource-list tool on a temporary res folder that holds two files, one of them in a
 * subfolder. The list has two lines per file: the relative path, then the CRC32 of the content in
 * decimal. The tests read the list back, change files and list entries, and check what
 * getNeededResources reports and deletes. run starts the tool's main classes in their own JVM, so
 * the tests can check the working directory, the printed output and the exit code.
 */
package com.ixtatec.resourcelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceCheckerTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File dir;
    private File image;
    private File sound;

    @Before
    public void setUp() throws Exception
    {
        dir = temp.newFolder("res");
        image = write(new File(dir, "title.png"), "title image");
        // Paths in the list are relative to res, with '/' between folders, as in snd/boom.ogg.
        sound = write(new File(dir, "snd/boom.ogg"), "boom");
    }

    @Test
    public void createListsEveryFileWithItsCrcButNotTheListItself() throws Exception
    {
        // Called in-process, main writes the list into dir itself.
        ResourceChecker.main(new String[] { "-create", dir.getPath() });

        List<String> lines = Files.readAllLines(new File(dir, ResourceChecker.RESOURCE_LIST).toPath());
        Map<String, String> listed = new HashMap<String, String>();
        // Path lines and CRC lines alternate, so the lines are read in pairs. The list's own name
        // is absent from expected, so the tool must not list it.
        for (int i = 0; i < lines.size(); i += 2)
        {
            listed.put(lines.get(i), lines.get(i + 1));
        }
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("title.png", crc("title image"));
        expected.put("snd/boom.ogg", crc("boom"));
        assertEquals(expected, listed);
    }

    @Test
    public void compareDeletesAndListsChangedFilesListsRemovedOnesAndSkipsOutsideEntries() throws Exception
    {
        // Created from the folder above and checked from this test's working directory.
        run(temp.getRoot(), ResourceChecker.class.getName(), "-create", "res");
        // The config check gives true for a folder that now holds a list.
        assertTrue(CheckResourceListConfig.checkResourcesListConfig(dir));

        // The image now has a different CRC and the sound is gone. The appended entry names a file
        // outside res, with CRC 0.
        write(image, "another image");
        assertTrue(sound.delete());
        File outside = write(temp.newFile("outside.png"), "outside");
        Files.write(new File(dir, ResourceChecker.RESOURCE_LIST).toPath(),
                "../outside.png\n0\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);

        List<String> missing = ResourceChecker.getNeededResources(dir);

        // Compared as sets, so the order of the returned names does not matter.
        assertEquals(new HashSet<String>(Arrays.asList("title.png", "snd/boom.ogg")), new HashSet<String>(missing));
        // The changed image is deleted as well as listed. The outside entry is neither listed nor
        // deleted.
        assertFalse(image.exists());
        assertTrue(outside.exists());
    }

    @Test
    public void checkingAFolderWithoutAListSaysSo() throws Exception
    {
        // Both entry points print the same message when the folder has no list and still exit with
        // 0, which run checks.
        assertEquals(ResourceChecker.RESOURCE_LIST + " doesn't exist!", run(dir, CheckResourceListConfig.class.getName()));
        assertEquals(ResourceChecker.RESOURCE_LIST + " doesn't exist!",
                run(temp.getRoot(), ResourceChecker.class.getName(), "-compare", dir.getPath()));
    }

    @Test
    public void noArgumentOrAnUnknownOnePrintsTheUsage() throws Exception
    {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            // With no arguments, or an unknown option such as -delete, main prints the usage text.
            // The check after finally shows that no list was written.
            ResourceChecker.main(new String[0]);
            assertTrue(printed.toString().contains("Usage: java ResourceChecker -create DIR"));

            printed.reset();
            ResourceChecker.main(new String[] { "-delete", dir.getPath() });
            assertTrue(printed.toString().contains("Usage: java ResourceChecker -create DIR"));
        }
        finally
        {
            System.setOut(console);
        }
        assertFalse(new File(dir, ResourceChecker.RESOURCE_LIST).exists());
    }

    /** Runs a main class of the tool in its own JVM from workingDir and gives what it printed. */
    private static String run(File workingDir, String... mainAndArgs) throws Exception
    {
        // The classpath is the folder or jar these tool classes were loaded from, so the child JVM
        // loads the same classes.
        String classes = new File(CheckResourceListConfig.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // The child is started with the java binary of the running JVM.
        List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classes));
        command.addAll(Arrays.asList(mainAndArgs));
        // Standard error is merged into standard output, so error text is part of the returned
        // string.
        Process process = new ProcessBuilder(command).directory(workingDir).redirectErrorStream(true).start();

        // All output is read before waitFor, so a full pipe cannot stall the child.
        String said = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        // A nonzero exit fails the test. Surrounding whitespace, including the trailing newline,
        // is trimmed.
        assertEquals(0, process.waitFor());
        return said.trim();
    }

    private static File write(File file, String text) throws Exception
    {
        // Creates missing parent folders, such as snd under res.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String crc(String text)
    {
        // The CRC32 of the UTF-8 bytes, as an unsigned decimal string, in the same form the list
        // uses.
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        return String.valueOf(crc.getValue());
    }
}
