/*
 * Builds the module page shown in place of the normal content: its toolbar title, description and
 * tooltip all use the same bundle text, and it can be opened without a privilege. The page shows
 * the application's logo, name and offer text in an InactiveModulePanel, with a row of two buttons
 * below it. The buy button opens the order page in the browser. The activate button runs the
 * configuration's activation and then updates the main window.
 */
package net.norvoto.ws.advertisment;

import icon.general.GeneralIcon;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.norvoto.commons.Tools;
import net.norvoto.ws.WsBundle;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.module.ModulePanelAdapter;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.MainWindow;

/**
 * The module shown while the application is not activated: the product's offer with buttons to
 * buy a licence and to activate.
 */
public class AdvertismentModule extends ModulePanelAdapter {

    public AdvertismentModule() {
        setToolbarTitle(WsBundle.getString("ADVERTISMENT_TITLE"));
        setDescription(WsBundle.getString("ADVERTISMENT_TITLE"));
        setTooltipText(WsBundle.getString("ADVERTISMENT_TITLE"));
        setPrivilegeNeeded(false);

        InactiveModulePanel panel = new InactiveModulePanel();
        panel.setIcon(Info.getInstance().getLogo());
        panel.setTitle(Info.getInstance().getName());
        panel.setFeatures(WsBundle.getString("ADVERTISMENT_FEATURES"));

        JButton buy = new JButton(WsBundle.getString("ADVERTISMENT_BUY"), GeneralIcon.get("shopping-basket", 22));
        buy.addActionListener(e -> Tools.openLinkInBrowser(Info.getInstance().getOrderPage()));
        JButton activate = new JButton(WsBundle.getString("ADVERTISMENT_ACTIVATE"));
        activate.addActionListener(e -> {
            // Activation runs before the main window is updated, so the update sees whatever
            // activation changed.
            Configuration.getInstance().activation();
            MainWindow.getInstance().update(true);
        });
        // The buttons sit left-aligned in the south area, below the offer panel in the center.
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(buy);
        buttons.add(activate);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    @Override
    public Icon getIcon(int size) {
        // This is the same basket icon the buy button uses, but at the size the caller asks for;
        // the button always uses size 22.
        return GeneralIcon.get("shopping-basket", size);
    }
}
