package net.norvoto.ws.image;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.image.logo.Logo;
import net.norvoto.ws.image.logo.LogoSettingsDialog;

/**
 * The logos of the settings: a picture picked in the file chooser or dropped on the button, shown
 * scaled, with its size on printouts chosen by its shape and kept in the settings.
 */
class ImageChooserTest {

    private static File picture(String name, int width, int height) throws Exception {
        File file = new File(name).getAbsoluteFile();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Whether the fixed width is chosen, and the percentage of the chosen side. */
    private static String sizing(ImageChooser chooser) {
        List<JRadioButton> sides = TestProgram.findAll(chooser, JRadioButton.class);
        List<JSpinner> values = TestProgram.findAll(chooser, JSpinner.class);
        int chosen = sides.get(0).isSelected() ? 0 : 1;
        return (chosen == 0 ? "width " : "height ") + values.get(chosen).getValue();
    }

    @Test
    void logosPickedDroppedScaledAndDeleted() throws Exception {
        TestProgram.start();
        File logo = picture("logo.png", 1200, 360);
        File wide = picture("wide.png", 900, 100);
        File notes = new File("notes.txt").getAbsoluteFile();
        Files.write(notes.toPath(), "no picture".getBytes());
        LogoSettingsDialog settings = new LogoSettingsDialog();
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.setContentPane(settings);
            frame.setSize(1200, 700);
            frame.setVisible(true);
            settings.initialize();
        });
        List<ImageChooser> choosers = TestProgram.findAll(settings, ImageChooser.class);
        ImageButton header = TestProgram.find(choosers.get(0), ImageButton.class);
        assertNull(header.getIcon());

        Thread answer = TestProgram.answerDialog(d -> {
            JFileChooser fc = TestProgram.find(d, JFileChooser.class);
            fc.setSelectedFile(logo);
            fc.approveSelection();
        });
        header.doClick();
        answer.join();
        Logo stored = Logo.getHeaderLogo();
        assertEquals(1200, stored.getWidth());
        // Shown at most 640 wide, in the shape of the picture, 5 pixels inside the button.
        Icon icon = header.getIcon();
        assertEquals(630, icon.getIconWidth());
        assertEquals(182, icon.getIconHeight());
        assertEquals("height 8", sizing(choosers.get(0)));

        // Of what is dropped only pictures are taken; a picture more than 8 times as wide as
        // high is printed over the full width.
        ImageButton footer = TestProgram.find(choosers.get(1), ImageButton.class);
        SwingUtilities.invokeAndWait(() -> footer.filesDropped(new File[] { notes, wide }));
        assertEquals(900, Logo.getFooterLogo().getWidth());
        assertEquals("width 100", sizing(choosers.get(1)));
        SwingUtilities.invokeAndWait(settings::deinitialize);
        assertEquals(0, Logo.getFooterLogo().getSizing().getSizing());
        assertEquals(100, Logo.getFooterLogo().getSizing().getPercentWidth());
        assertEquals(1, stored.getSizing().getSizing());
        assertEquals(8, stored.getSizing().getPercentHeight());

        // The delete button under the edit button.
        SwingUtilities.invokeAndWait(() -> TestProgram.findAll(choosers.get(1), JButton.class).get(1).doClick());
        assertNull(Logo.getFooterLogo());
        assertNull(footer.getIcon());

        // A picture smaller than the button is shown at its own size, 5 pixels inside.
        File small = picture("small.png", 72, 72);
        SwingUtilities.invokeAndWait(() -> footer.filesDropped(new File[] { small }));
        assertEquals(62, footer.getIcon().getIconWidth());
        frame.dispose();
    }
}
