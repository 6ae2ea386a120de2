/*
 * Runs a first-run setup wizard when the application starts and records, through Settings, whether
 * it has been completed. start builds a WelcomeWizardDialog, wraps it in a SuperDialog and either
 * clears the "app.firstRun" flag or stops the application, depending on how the dialog closes. The
 * wizard's pages go in this order: a welcome label, then the database mode, server and client
 * settings pages when the database is enabled, then one panel per class in the dialogs collection,
 * and a waiting panel at the end. nextComponent and previousComponent pick the target page through
 * next/previous, deinitializing the page being left and initializing the one reached. The outer
 * fields are shared state that the inner wizard fills in and compares pages against.
 */
package net.norvoto.ws3.system;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.client.ClientSettingsDialog;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.mode.ModeSettingsDialog;
import net.norvoto.ws.database.server.ServerSettingsDialog;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.swings.SettingsWizardDialog;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.WelcomeAdapter;
import net.norvoto.ws3.Ws3Bundle;

public class Welcome extends WelcomeAdapter {

    /**
     * The database page (mode, server or client) last left towards the extra panels;
     * previousDialog returns it when backing out of the first extra panel, and it stays null when
     * no such page was passed, for example with a forced embedded mode.
     */
    private DialogPanel lastDialog;
    /**
     * This field and the server and client ones are only assigned when the database is enabled;
     * otherwise they stay null.
     */
    private ModeSettingsDialog modeSettings;
    private JLabel welcomeLabel;
    private ServerSettingsDialog serverSettings;
    private ClientSettingsDialog clientSettings;
    /**
     * Added last to the wizard but never returned by next; only end shows it, while settings are
     * being stored.
     */
    private WaitingPanel waitingPanel;

    /**
     * Final page showing a wait text next to an animated preloader icon; getLogo returns null.
     */
    private class WaitingPanel extends DialogPanel {

        public WaitingPanel() {
            setLayout(new BorderLayout());

            JLabel label = new JLabel(Ws3Bundle.getString("WELCOME_WAIT_DIALOG_TITLE"));
            // The 40 pixel top border moves the label down from the top edge.
            label.setBorder(BorderFactory.createEmptyBorder(40, 0, 0, 0));
            label.setHorizontalTextPosition(SwingConstants.RIGHT);
            label.setIcon(new ImageIcon(getClass().getResource("/net/norvoto/ws3/system/preloader-48x48.gif")));
            label.setVerticalAlignment(SwingConstants.CENTER);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            add(label, BorderLayout.CENTER);
        }

        public String getTitle() {
            return Ws3Bundle.getString("WELCOME_DIALOG_TITLE");
        }

        public Icon getLogo() {
            return null;
        }
    }

    /**
     * Acts only while "app.firstRun" is true, which is also the value when the key is absent. When
     * the database is disabled and there are no extra dialogs, nothing is shown and the flag stays
     * true.
     */
    @Override
    public void start() {
        super.start();

        if (Settings.getInstance().get("app.firstRun", true)) {
            try {
                if (Database.getInstance().isEnabled() || !dialogs.isEmpty()) {
                    WelcomeWizardDialog wizard = new WelcomeWizardDialog();
                    wizard.initialize();

                    SuperDialog superDialog = new SuperDialog(wizard);
                    superDialog.setLogoVisible(false);
                    superDialog.setButtonsVisible(false);
                    superDialog.setDialogBorder(null);

                    if (superDialog.showDialog()) {
                        Settings.getInstance().set("app.firstRun", false);
                        Settings.getInstance().store();
                    } else {
                        // Closing the wizard without acceptance stops the application, so
                        // first-run setup cannot be skipped.
                        App.stop();
                    }
                }
            } catch (Exception e) {
                Log.error("Start welcome.", e);
                // The flag is cleared after a failure, but store is not called in this path.
                Settings.getInstance().set("app.firstRun", false);
            }
        }

    }

    /**
     * Wizard whose page order is decided by next and previous rather than by insertion order; the
     * fields of the enclosing Welcome hold the page references that those methods compare against.
     */
    private class WelcomeWizardDialog extends SettingsWizardDialog {

        /**
         * Holds the instantiated extra panels in the order of dialogs; nextDialog and
         * previousDialog walk through it by position.
         */
        public List<DialogPanel> extraDialogPanels = new ArrayList<DialogPanel>();

        public WelcomeWizardDialog() {
            setMinimumSize(new Dimension(950, 450));
            setPreferredSize(new Dimension(950, 450));

            // Title
            setTitle(Ws3Bundle.getString("WELCOME_MESSAGE_TITLE"));
            setLogo(Info.getInstance().getLogo());
            setLogoVisible(true);

            // Mode
            setMode(0);

            // Welcome label
            String welcomeText = MessageFormat.format(Ws3Bundle.getString("WELCOME_MESSAGE"), defaultTitle);
            welcomeLabel = new JLabel(welcomeText);
            welcomeLabel.setVerticalAlignment(SwingConstants.TOP);
            welcomeLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            addComponent(welcomeLabel, null, Ws3Bundle.getString("WELCOME_TITLE"), Ws3Bundle.getString("WELCOME_TITLE"));

            if (Database.getInstance().isEnabled()) {
                // Mode settings
                modeSettings = new ModeSettingsDialog();
                // Embedded is preselected, so a user who just continues moves straight on to the
                // extra panels.
                modeSettings.setMode(DatabaseMode.EMBEDDED_MODE);
                addComponent(modeSettings);

                // Server settings
                serverSettings = new ServerSettingsDialog();
                addComponent(serverSettings);

                // Client settings
                clientSettings = new ClientSettingsDialog();
                addComponent(clientSettings);
            }

            for (Class<? extends DialogPanel> dialogClass : dialogs) {
                try {
                    // Each class needs a public no-argument constructor; a failure is logged and
                    // that panel is left out, so the list can be shorter than dialogs.
                    DialogPanel dialogPanel = dialogClass.newInstance();
                    extraDialogPanels.add(dialogPanel);
                    addComponent(dialogPanel);
                } catch (Exception e) {
                    Log.error("Instantiate dialog class: " + dialogClass, e);
                }
            }

            // Waiting panel
            waitingPanel = new WaitingPanel();
            addComponent(waitingPanel);
        }

        @Override
        public boolean action(boolean okPressed) {
            super.action(okPressed);

            if (okPressed) {
                return true;
            } else {
                if (Io.showQuestionDialog(
                        Ws3Bundle.getString("WELCOME_EXIT_TITLE"),
                        Ws3Bundle.getString("WELCOME_EXIT_QUESTION"))) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        /**
         * Picks the page after the given one. Example without a forced mode: welcome goes to
         * modeSettings, modeSettings set to SERVER_MODE goes to serverSettings, and serverSettings
         * goes to the first extra panel. After the last extra panel, nextDialog returns null
         * twice, so end runs and null is returned.
         */
        private Component next(Component component) {
            // Clears any message left over from the page being left.
            setMessage("");
            Component next = null;

            if (component == welcomeLabel) {
                if (Database.getInstance().getForcedMode() != null) {
                    DatabaseMode mode = Database.getInstance().getForcedMode();

                    if (mode == DatabaseMode.EMBEDDED_MODE) {
                        next = nextDialog(component);
                    } else if (mode == DatabaseMode.SERVER_MODE) {
                        next = serverSettings;
                    } else if (mode == DatabaseMode.CLIENT_MODE) {
                        next = clientSettings;
                    }
                } else {
                    // If the database is disabled, modeSettings is null here, and the fallback
                    // below then moves on to the first extra panel.
                    next = modeSettings;
                }
            } else if (component == modeSettings) {
                DatabaseMode mode = modeSettings.getMode();

                if (mode == DatabaseMode.EMBEDDED_MODE) {
                    lastDialog = modeSettings;
                    next = nextDialog(component);
                } else if (mode == DatabaseMode.SERVER_MODE) {
                    next = serverSettings;
                } else if (mode == DatabaseMode.CLIENT_MODE) {
                    next = clientSettings;
                }
            } else if (component == serverSettings) {
                lastDialog = serverSettings;
                next = nextDialog(component);
            } else if (component == clientSettings) {
                lastDialog = clientSettings;
                next = nextDialog(component);
            }

            // Fallback for every case that chose no page, such as an unknown mode or an unset
            // settings page.
            if (next == null) {
                next = nextDialog(component);

                if (next == null) {
                    end();

                    return null;
                }
            }

            return next;
        }

        /**
         * A disabled target is initialized and then passed back into nextComponent, which
         * deinitializes it and moves on, so disabled pages are skipped while still getting an
         * initialize/deinitialize pair.
         */
        public Component nextComponent(Component component) {
            if (component instanceof Initializer) {
                ((Initializer) component).deinitialize();
            }

            Component nextComp = next(component);
            // Skip disabled components
            if (nextComp != null && !nextComp.isEnabled()) {
                if (nextComp instanceof Initializer) {
                    ((Initializer) nextComp).initialize();
                }

                nextComp = nextComponent(nextComp);
            }

            if (nextComp instanceof Initializer) {
                ((Initializer) nextComp).initialize();
            }

            return nextComp;
        }

        /**
         * Locks the buttons, hides the progress display and shows the waiting panel, then stores
         * the mode settings plus only the server or client settings that match the chosen mode; in
         * embedded mode only the mode is stored. Exceptions are logged and not rethrown.
         */
        private void end() {
            try {
                setButtonsEnabled(false);
                progress.setVisible(false);
                showComponent(waitingPanel);

                // Store settings
                if (modeSettings != null) {
                    modeSettings.store();

                    DatabaseMode mode = modeSettings.getMode();
                    if (mode != DatabaseMode.EMBEDDED_MODE) {
                        if (mode == DatabaseMode.SERVER_MODE) {
                            serverSettings.getSettings().store();
                        } else if (mode == DatabaseMode.CLIENT_MODE) {
                            clientSettings.getSettings().store();
                        }
                    }
                }

                // Deinitialize extra dialogs
                for (DialogPanel panel : extraDialogPanels) {
                    ((Initializer) panel).deinitialize();
                }
            } catch (Exception e) {
                Log.error("End of welcome.", e);
            }
        }

        /**
         * With a forced mode, every database page returns null, so the user cannot go back to the
         * welcome or mode page.
         */
        public Component previous(Component component) {
            if (component == welcomeLabel) {
                return null;
            } else if (component == modeSettings) {
                if (Database.getInstance().getForcedMode() != null) {
                    return null;
                } else {
                    return welcomeLabel;
                }
            } else if (component == serverSettings) {
                if (Database.getInstance().getForcedMode() != null) {
                    return null;
                } else {
                    return modeSettings;
                }
            } else if (component == clientSettings) {
                if (Database.getInstance().getForcedMode() != null) {
                    return null;
                } else {
                    return modeSettings;
                }
            } else {
                // Any other page is treated as a DialogPanel, such as an extra panel.
                return previousDialog((DialogPanel) component);
            }
        }

        /**
         * Unlike nextComponent, a disabled previous page is skipped without being initialized
         * first.
         */
        public Component previousComponent(Component component) {
            if (component instanceof Initializer) {
                ((Initializer) component).deinitialize();
            }

            Component prevComp = previous(component);
            if (prevComp != null && !prevComp.isEnabled()) {
                prevComp = previousComponent(prevComp);
            }

            if (prevComp instanceof Initializer) {
                ((Initializer) prevComp).initialize();
            }

            return prevComp;
        }

        /**
         * Example with extra panels [A, B]: A gives B, B gives null, and any page not in the list,
         * such as a settings page, gives A. With no extra panels, the result is always null.
         */
        public Component nextDialog(Component component) {
            if (component == null) {
                return null;
            }

            if (extraDialogPanels.size() > 0) {
                for (int i = 0; i < extraDialogPanels.size(); i++) {
                    if (extraDialogPanels.get(i) == component) {
                        if (i < extraDialogPanels.size() - 1) {
                            return extraDialogPanels.get(i + 1);
                        } else {
                            return null;
                        }
                    }
                }

                return extraDialogPanels.get(0);
            } else {
                return null;
            }
        }

        /**
         * Example with [A, B]: B gives A, while A, or a panel not in the list, gives lastDialog,
         * which may be null.
         */
        public DialogPanel previousDialog(DialogPanel panel) {
            for (int i = 0; i < extraDialogPanels.size(); i++) {
                if (extraDialogPanels.get(i) == panel) {
                    if (i > 0) {
                        return extraDialogPanels.get(i - 1);
                    } else {
                        return lastDialog;
                    }
                }
            }

            return lastDialog;
        }

        @Override
        public void deinitialize() {
            super.deinitialize();
        }

        @Override
        public void initialize() {
            super.initialize();
        }
    }

}
