/*
 * Builds a read-only Swing panel that shows the details of a remote-control connection as a
 * two-column GridBagLayout table under a large heading. Localized captions sit on the left and
 * bold value labels on the right. The constructor builds every label once through initComponents.
 * After that, callers push new text through the setters, each of which only replaces the text of
 * one value label. Nothing is computed or stored here besides label text, so each string a caller
 * passes is shown exactly as given, formatting included.
 */
package renlavik.remotecontrol.client.user;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

import renlavik.remotecontrol.client.RCModuleBundle;

public class ConnectionDataPanel extends JPanel {
	/**
	 * Field initializers run before the constructor body, so the bundle is ready when
	 * initComponents reads captions from it. A key missing from the bundle makes getString throw
	 * MissingResourceException, and construction fails.
	 */
	private final ResourceBundle bundle = RCModuleBundle.getResource();
	/**
	 * Fields ending in Label hold fixed captions, and connectedPartnerLabel is the heading. The
	 * matching fields without that suffix hold the values the setters change. filler carries no
	 * text and only takes up spare space.
	 */
	private JLabel addressLabel;
	private JLabel codeLabel;
	private JLabel connectedPartnerLabel;
	private JLabel connectionDuration;
	private JLabel connectionStart;
	private JLabel connectionType;
	private JLabel connectionTypeLabel;
	private JLabel dataRate;
	private JLabel dataRateLabel;
	private JLabel durationLabel;
	private JLabel filler;
	private JLabel frameRate;
	private JLabel frameRateLabel;
	private JLabel hostAddress;
	private JLabel hostCode;
	private JLabel hostName;
	private JLabel nameLabel;
	private JLabel startLabel;

	/**
	 * Value labels get no text here and stay blank until a caller sets them.
	 */
	public ConnectionDataPanel() {
		initComponents();
	}

	/**
	 * Like every setter in this class, this only replaces the text of one value label and leaves
	 * sizing to the layout. As with any Swing component, calls belong on the event dispatch
	 * thread.
	 */
	public void setHostCode(String code) {
		hostCode.setText(code);
	}

	public void setHostName(String name) {
		hostName.setText(name);
	}

	public void setHostAddress(String address) {
		hostAddress.setText(address);
	}

	public void setConnectionStart(String start) {
		connectionStart.setText(start);
	}

	public void setConnectionDuration(String duration) {
		connectionDuration.setText(duration);
	}

	public void setConnectionType(String type) {
		connectionType.setText(type);
	}

	public void setFrameRate(String rate) {
		frameRate.setText(rate);
	}

	public void setDataRate(String rate) {
		dataRate.setText(rate);
	}

	/**
	 * Creates all labels, then adds each one with its own constraints. The rows come only from
	 * gridy, not from the order of the add calls. From top to bottom they are: heading 0, code 1,
	 * name 2, address 3, start 4, duration 5, type 6, frame rate 7, data rate 8 and filler 9.
	 */
	private void initComponents() {
		connectedPartnerLabel = new JLabel();
		addressLabel = new JLabel();
		codeLabel = new JLabel();
		nameLabel = new JLabel();
		durationLabel = new JLabel();
		connectionTypeLabel = new JLabel();
		hostAddress = new JLabel();
		hostCode = new JLabel();
		hostName = new JLabel();
		connectionDuration = new JLabel();
		connectionType = new JLabel();
		frameRateLabel = new JLabel();
		dataRateLabel = new JLabel();
		dataRate = new JLabel();
		frameRate = new JLabel();
		filler = new JLabel();
		startLabel = new JLabel();
		connectionStart = new JLabel();

		setLayout(new GridBagLayout());

		// The heading grows by 8 points, so a 12-point default font becomes 20 points. Its style
		// is kept, since deriveFont(float) changes only the size.
		connectedPartnerLabel.setFont(connectedPartnerLabel.getFont().deriveFont(connectedPartnerLabel.getFont().getSize() + 8f));
		connectedPartnerLabel.setText(bundle.getString("CONNECTED_PARTNER"));
		// gridx and gridy stay RELATIVE, which places this first component at row 0, column 0.
		// gridwidth 2 spans both columns, and the default CENTER anchor centers the heading over
		// the table.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(20, 20, 20, 0);
		add(connectedPartnerLabel, gridBagConstraints);

		// Captions grow by 2 points with their style unchanged, and each caption gets a trailing
		// colon after its bundle text.
		addressLabel.setFont(addressLabel.getFont().deriveFont(addressLabel.getFont().getSize() + 2f));
		addressLabel.setText(bundle.getString("REMOTE_HOST_ADRESS") + ":");
		// A fresh constraints object is built for each component so that no setting, such as the
		// heading's gridwidth of 2, carries over to the next one.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		// Captions are right-aligned toward their value. They have a 20-pixel left margin, 10
		// pixels below and 10 pixels of gap before column 1.
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(0, 20, 10, 10);
		add(addressLabel, gridBagConstraints);

		codeLabel.setFont(codeLabel.getFont().deriveFont(codeLabel.getFont().getSize() + 2f));
		codeLabel.setText(bundle.getString("REMOTE_HOST_CODE") + ":");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(0, 20, 10, 10);
		add(codeLabel, gridBagConstraints);

		nameLabel.setFont(nameLabel.getFont().deriveFont(nameLabel.getFont().getSize() + 2f));
		nameLabel.setText(bundle.getString("REMOTE_HOST_NAME") + ":");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(0, 20, 10, 10);
		add(nameLabel, gridBagConstraints);

		durationLabel.setFont(durationLabel.getFont().deriveFont(durationLabel.getFont().getSize() + 2f));
		durationLabel.setText(bundle.getString("CONNECTION_DURATION") + ":");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(0, 20, 10, 10);
		add(durationLabel, gridBagConstraints);

		connectionTypeLabel.setFont(connectionTypeLabel.getFont().deriveFont(connectionTypeLabel.getFont().getSize() + 2f));
		connectionTypeLabel.setText(bundle.getString("CONNECTION_TYPE") + ":");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(0, 20, 10, 10);
		add(connectionTypeLabel, gridBagConstraints);

		// Value labels keep their current style with bold ORed in, and grow by 2 points, so a
		// plain 12-point font becomes bold 14 points. getSize() + 2 is an int here, widened to the
		// float size parameter of deriveFont(int, float).
		hostAddress.setFont(hostAddress.getFont().deriveFont(hostAddress.getFont().getStyle() | Font.BOLD, hostAddress.getFont().getSize() + 2));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		// Values are left-aligned with 10 pixels below and 30 pixels of right margin. The two rate
		// rows use a right margin of 0 instead.
		gridBagConstraints.insets = new Insets(0, 0, 10, 30);
		add(hostAddress, gridBagConstraints);

		hostCode.setFont(hostCode.getFont().deriveFont(hostCode.getFont().getStyle() | Font.BOLD, hostCode.getFont().getSize() + 2));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 0, 10, 30);
		add(hostCode, gridBagConstraints);

		hostName.setFont(hostName.getFont().deriveFont(hostName.getFont().getStyle() | Font.BOLD, hostName.getFont().getSize() + 2));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 0, 10, 30);
		add(hostName, gridBagConstraints);

		connectionDuration.setFont(connectionDuration.getFont().deriveFont(connectionDuration.getFont().getStyle() | Font.BOLD, connectionDuration.getFont().getSize() + 2));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 0, 10, 30);
		add(connectionDuration, gridBagConstraints);

		connectionType.setFont(connectionType.getFont().deriveFont(connectionType.getFont().getStyle() | Font.BOLD, connectionType.getFont().getSize() + 2));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 0, 10, 30);
		add(connectionType, gridBagConstraints);

		frameRateLabel.setFont(frameRateLabel.getFont().deriveFont(frameRateLabel.getFont().getSize() + 2f));
		frameRateLabel.setText(bundle.getString("FRAME_RATE") + ":");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(0, 20, 10, 10);
		add(frameRateLabel, gridBagConstraints);

		dataRateLabel.setFont(dataRateLabel.getFont().deriveFont(dataRateLabel.getFont().getSize() + 2f));
		dataRateLabel.setText(bundle.getString("DATA_RATE") + ":");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(0, 20, 10, 10);
		add(dataRateLabel, gridBagConstraints);

		dataRate.setFont(dataRate.getFont().deriveFont(dataRate.getFont().getStyle() | Font.BOLD, dataRate.getFont().getSize() + 2));
		// A fixed preferred size of 100 by 16 pixels means the layout no longer measures this
		// label's text. The column therefore does not resize as rate strings of different lengths
		// arrive, and longer text is clipped by the label.
		dataRate.setPreferredSize(new Dimension(100, 16));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		add(dataRate, gridBagConstraints);

		frameRate.setFont(frameRate.getFont().deriveFont(frameRate.getFont().getStyle() | Font.BOLD, frameRate.getFont().getSize() + 2));
		frameRate.setPreferredSize(new Dimension(100, 16));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		add(frameRate, gridBagConstraints);

		// The filler is the only component with nonzero weights, so all extra vertical space goes
		// to row 9. Rows 0 to 8 stay packed at their preferred heights at the top. Since no other
		// weight competes, the exact value 0.5 has no effect beyond being positive.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(filler, gridBagConstraints);

		// This block is added last but placed in row 4 by its gridy. To move a row, change the
		// gridy values rather than the order of these blocks.
		startLabel.setFont(startLabel.getFont().deriveFont(startLabel.getFont().getSize() + 2f));
		startLabel.setText(bundle.getString("CONNECTION_START") + ":");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(0, 20, 10, 10);
		add(startLabel, gridBagConstraints);

		connectionStart.setFont(connectionStart.getFont().deriveFont(connectionStart.getFont().getStyle() | Font.BOLD, connectionStart.getFont().getSize() + 2));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 0, 10, 30);
		add(connectionStart, gridBagConstraints);
	}
}
