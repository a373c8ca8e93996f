/*
 * Builds a Swing panel that edits the measurement settings held in MainFrame.areal and in the row
 * currently selected there. loadValues copies model values into the controls. Nearly every control
 * listener calls setValues, which copies the values back, checks numeric input and refreshes the
 * views. The doNotSetValues flag stops the programmatic updates made in jbInit, setLabels and
 * loadValues from being written back. setLabels fills captions and combo items from
 * MainFrame.msgs, and two buttons move acquisition on to the next point or open a new row before
 * reloading both this panel and the main frame.
 */
package SelroTix;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

/**
 * The panel keeps no separate copy of the settings: setValues writes them straight into the
 * MessAreal and its current row, and loadValues reads them from there.
 */
public class OptionPanel extends JPanel
{
	/**
	 * Kb choices in combo order: setLabels adds one localized description per entry, so combo
	 * index j maps to validKb[j], and setValues reads the value back by that index.
	 */
	double [] validKb = {0.4,0.5,0.6,0.7,0.8,0.9,1.0,1.1,1.2,1.3,1.4,1.5,1.6,1.7,1.8};
	/**
	 * Frequency range choices, mapped to jcb_fRange by index in the same way; loadValues selects
	 * an entry only when it equals the model's fRange exactly as a double.
	 */
	double [] validfRange = {44.8,48.828};
	
	/**
	 * Voltage ranges for jcb_VoltRange; unlike the other lists, the value itself forms the message
	 * key suffix, e.g. 6 looks up OptionPanel.validVoltRangeDescr.6.
	 */
	short [] validVoltRanges = {6,5,4};
	/**
	 * Points-per-row choices; pointSelect holds these Integers directly, so no message lookup is
	 * involved.
	 */
	int [] validPoints = {5,10,15,20,25};
	
	
	/**
	 * Read in jbInit to set the visibility of jsldValidBase and jsldValidStep; changing it later
	 * does not affect panels already built.
	 */
	public static boolean showValidBase = false;
	
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JComboBox<String> jcb_kb = new JComboBox<>();
	JTextField tf_dfh = new JTextField();
	JComboBox<String> jcb_fRange = new JComboBox<>();
	JTextField tfMesspunktAbstand = new JTextField();
	JTextField tfName = new JTextField();
	JTextField tfDatum = new JTextField();
	JTextField tfMessreihenAbstand = new JTextField();
	JTextPane taBemerkung = new JTextPane();
	JCheckBox jcbInterpolate = new JCheckBox();
	JCheckBox jcbShowTiefe = new JCheckBox();
	JCheckBox jcb_ZoomGrid = new JCheckBox();
	JCheckBox jcbUseBlockAverage = new JCheckBox();
	JCheckBox jcbShowOsziGui = new JCheckBox();
	JButton jbUebernehmen = new JButton();
	JButton jbReiheNeu = new JButton();
	JButton jbReiheNeu1 = new JButton();
	JButton jbPunktNeu = new JButton();
	JButton jbPunktNeu1 = new JButton();
	JToggleButton jtbStartOszi = new JToggleButton();
	TitledBorder titledBorder1 = new TitledBorder("");
	TitledBorder titledBorder2 = new TitledBorder("");
	JLabel lbl_Datum = new JLabel();
	JLabel lbl_Punktabstand = new JLabel();
	JLabel lbl_fRange = new JLabel();
	JLabel lbl_kb = new JLabel();
	JLabel lbl_Name = new JLabel();
	JLabel lbl_Bemerkung = new JLabel();
	JLabel lbl_dfh = new JLabel();
	JLabel lbl_Reihenabstand = new JLabel();
	JSlider jsldZoomY = new JSlider();
	JSlider jsldZoomX = new JSlider();
	JSlider jsldBlockSize = new JSlider();
	JSlider jsldZoomZ = new JSlider();
	JSlider sldHorizontalSchnitt = new JSlider();
	JSlider jsldValidBase = new JSlider();
	JSlider jsldValidStep = new JSlider();
	
	/**
	 * Static, so one group is shared by every OptionPanel instance; demoSrc is static too, so all
	 * instances use the same button.
	 */
	static ButtonGroup srcGroup = new ButtonGroup();
	
	static JRadioButton demoSrc = new JRadioButton();
	JRadioButton osziSrc = new JRadioButton();
	JRadioButton audioSrc = new JRadioButton();
	JLabel lbl_pointsPerRow = new JLabel();
	JComboBox<Integer> pointSelect = new JComboBox<>();
	JLabel lbl_VoltRange = new JLabel();
	JComboBox<String> jcb_VoltRange = new JComboBox<>();
	/**
	 * Guard checked by setValues: true while jbInit, setLabels and loadValues change controls in
	 * code, so the listeners those changes fire do not write half-loaded values into the model. It
	 * starts true so nothing is written before construction finishes.
	 */
	boolean doNotSetValues = true;
	/**
	 * Label table keyed by raw slider position (0, 512, 1024, 1536, 2048); updateDynText rewrites
	 * each label's text from the current row.
	 */
	Hashtable<Integer, JLabel> tiefenLabels = new Hashtable<>();

	static {
		// Runs once when the class is loaded, before the first constructor call, so the startup
		// status shows phase 1 before phase 2.
		Start.s.setStatus("Initialisiere Parameterdialog (Phase 1) ...");
	}

	/**
	 * An exception from jbInit is printed and construction continues, so the panel may be only
	 * partly built; loadValues runs last to fill the controls from MainFrame.areal.
	 */
	public OptionPanel() {
		Start.s.setStatus("Initialisiere Parameterdialog (Phase 2) ...");
		doNotSetValues = true;
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		Start.s.setStatus("Parameterdialog initialisiert.");
		doNotSetValues = false;
		loadValues();
	}
	/**
	 * Component initialization
	 *
	 * @exception java.lang.Exception
	 */
	protected void jbInit() throws Exception {
		// Wires listeners, configures sliders, fills texts through setLabels and places each
		// control in the grid; most listeners only call setValues, which does nothing while
		// doNotSetValues is true.
		this.setLayout(gridBagLayout1);
		jbUebernehmen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setValues();
			}
		});
		jcbInterpolate.setMargin(new Insets(0, 0, 0, 0));
		jcbInterpolate.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setValues();
			}
		});
		jcb_ZoomGrid.setMargin(new Insets(0, 0, 0, 0));
		jcb_ZoomGrid.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setValues();
			}
		});
		jcbUseBlockAverage.setMargin(new Insets(0, 0, 0, 0));
		jcbUseBlockAverage.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setValues();
			}
		});
		lbl_kb.setHorizontalAlignment(SwingConstants.RIGHT);
		lbl_kb.setHorizontalTextPosition(SwingConstants.RIGHT);
		lbl_fRange.setVisible(true);

		jcb_fRange.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setValues();
			}
		});
		jcb_fRange.setVisible(true);
		lbl_dfh.setVisible(true);
		tf_dfh.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setValues();
			}
		});
		tf_dfh.setMinimumSize(new Dimension(40, 20));
		tf_dfh.setVisible(true);
		lbl_kb.setVisible(true);

		jcb_kb.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setValues();
			}
		});
		// Editable, so a Kb value outside validKb can be typed; setValues then gets index -1 and
		// falls back to parsing the typed text.
		jcb_kb.setEditable(true);
		jcb_kb.setVisible(true);
		lbl_VoltRange.setLabelFor(jcb_VoltRange);

		jcb_VoltRange.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setValues();
			}
		});
		// Not editable, so the selection has to come from validVoltRanges.
		jcb_VoltRange.setEditable(false);
		jcb_VoltRange.setVisible(true);
		lbl_pointsPerRow.setLabelFor(pointSelect);
		pointSelect.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setValues();
			}
		});
		// Editable like jcb_kb, but setValues has no text fallback for it: when the selection has
		// no index in validPoints, the failure is only traced and anzahlMesspunkte keeps its
		// value.
		pointSelect.setEditable(true);
		pointSelect.setVisible(true);
		lbl_Punktabstand.setLabelFor(tfMesspunktAbstand);
		tfMesspunktAbstand.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setValues();
			}
		});
		tfName.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setValues();
			}
		});
		tfDatum.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setValues();
			}
		});

		tfMesspunktAbstand.setMinimumSize(new Dimension(40, 20));
		lbl_Reihenabstand.setLabelFor(tfMessreihenAbstand);
		lbl_Reihenabstand.setVisible(true);
		tfMessreihenAbstand.setMinimumSize(new Dimension(40, 20));

		tfMessreihenAbstand.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setValues();
			}
		});
		tfMessreihenAbstand.setVisible(true);
		jScrollPane1.setAutoscrolls(true);

		// x
		jsldZoomX.setMajorTickSpacing(10);
		// Zoom X spans 1 to 61 in unit steps, with labels every 10; setValues copies it to
		// disp_stepx.
		jsldZoomX.setMaximum(61);
		jsldZoomX.setMinorTickSpacing(1);
		jsldZoomX.setPaintLabels(true);
		jsldZoomX.setPaintTicks(true);
		jsldZoomX.setSnapToTicks(true);
		jsldZoomX.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setValues();
			}
		});
		jsldZoomX.setMinimum(1);
		// y

		jsldZoomY.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setValues();
			}
		});
		// Zoom Y spans 1 to 35 and is copied to and from disp_stepy.
		jsldZoomY.setMajorTickSpacing(5);
		jsldZoomY.setMinorTickSpacing(1);
		jsldZoomY.setMinimum(1);
		jsldZoomY.setMaximum(35);
		// z
		jsldZoomZ.setMajorTickSpacing(10);
		jsldZoomZ.setMaximum(61);
		jsldZoomZ.setMinimum(1);
		jsldZoomZ.setMinorTickSpacing(1);
		jsldZoomZ.setPaintLabels(true);
		jsldZoomZ.setPaintTicks(true);
		jsldZoomZ.setSnapToTicks(true);
		jsldZoomZ.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setValues();
			}
		});
		jsldZoomZ.setVisible(true);

		jcbShowTiefe.setMargin(new Insets(0, 0, 0, 0));
		// Uses a ChangeListener rather than an ActionListener, so setValues runs on every button
		// model change (pressed, armed, rollover), not only on a click.
		jcbShowTiefe.addChangeListener(new javax.swing.event.ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				setValues();
			}
		});
		jcbShowTiefe.setVisible(false);
		// Block size 1 to 32, copied to blockSize.
		jsldBlockSize.setMajorTickSpacing(5);
		jsldBlockSize.setMaximum(32);
		jsldBlockSize.setMinimum(1);
		jsldBlockSize.setMinorTickSpacing(1);
		jsldBlockSize.setPaintLabels(true);
		jsldBlockSize.setPaintTicks(true);
		jsldBlockSize.setSnapToTicks(true);
		jsldBlockSize.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setValues();
			}
		});
		// Vertical and inverted, so position 0 is at the top; range 0 to 2048 with major ticks
		// every 512, matching the keys of tiefenLabels.
		sldHorizontalSchnitt.setOrientation(JSlider.VERTICAL);
		sldHorizontalSchnitt.setInverted(true);
		sldHorizontalSchnitt.setMajorTickSpacing(512);
		sldHorizontalSchnitt.setMaximum(2048);
		sldHorizontalSchnitt.setMinimum(0);
		sldHorizontalSchnitt.setMinorTickSpacing(128);
		sldHorizontalSchnitt.setPaintLabels(true);
		sldHorizontalSchnitt.setPaintTicks(true);
		sldHorizontalSchnitt.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setValues();
			}
		});
		sldHorizontalSchnitt.setVisible(true);
		// Five labels at 0, 512, 1024, 1536 and 2048, one per major tick including both ends;
		// updateDynText replaces their text.
		for(int i = 0;i < 5;i++) {
			tiefenLabels.put(Integer.valueOf(i * 512), new JLabel("############"));
		}
		sldHorizontalSchnitt.setLabelTable(tiefenLabels);
		jsldValidBase.addChangeListener(new javax.swing.event.ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				setValues();
			}
		});
		// The base keeps its minimum of 0 and its maximum is recomputed as validStep - 1 in
		// loadValues and setValues, so with a step of 4 the base ranges from 0 to 3.
		jsldValidBase.setMajorTickSpacing(1);
		jsldValidBase.setMaximum(1);
		jsldValidBase.setMinorTickSpacing(1);
		jsldValidBase.setPaintLabels(true);
		jsldValidBase.setPaintTicks(true);
		jsldValidBase.setSnapToTicks(true);

		jsldValidBase.setVisible(showValidBase);
		jsldValidStep.addChangeListener(new javax.swing.event.ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				setValues();
			}
		});
		// Step ranges from 1 to 10, which lets the base maximum reach 9 at most.
		jsldValidStep.setMajorTickSpacing(1);
		jsldValidStep.setMaximum(10);
		jsldValidStep.setMinimum(1);
		jsldValidStep.setMinorTickSpacing(1);
		jsldValidStep.setPaintLabels(true);
		jsldValidStep.setPaintTicks(true);
		jsldValidStep.setSnapToTicks(true);
		jsldValidStep.setVisible(showValidBase);
		jbPunktNeu.setMnemonic('p');
		jbPunktNeu.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Proceeds only when the last point of the current row reports valid data;
				// otherwise the localized message is traced and nothing changes.
				if(MainFrame.areal.getCurrentReihe().getLastPunkt().isDataValid()) {
					// Once a point is accepted, the source radios and the frequency range are
					// disabled and stay fixed for the rest of the acquisition.
					demoSrc.setEnabled(false);
					osziSrc.setEnabled(false);
					audioSrc.setEnabled(false);
					jcb_fRange.setEnabled(false);
					// The acquired flag stops the current point from being captured twice when the
					// button is pressed again.
					if(MainFrame.areal.getCurrentReihe().getCurrentPunkt().acquired == false) {
						MainFrame.areal.getCurrentReihe().getCurrentPunkt().acquireData();
						MainFrame.areal.getCurrentReihe().getCurrentPunkt().acquired = true;
					} else {
						Tracer.trace("record", "already captured");
					}

					// Example with anzahlMesspunkte 10: reaching point 9 in row 0, or point 0 in
					// row 1, starts a new row, while point 4 in row 0 moves on to the next point.
					int anzahlMesspunkte = MainFrame.areal.anzahlMesspunkte;
					int activePunkt = MainFrame.areal.getCurrentReihe().activePunkt;
					// rows are walked alternately forward and backward; at the row's end start a new row
					if(MainFrame.areal.activeReihe % 2 == 0 && anzahlMesspunkte - 1 <= activePunkt
						|| MainFrame.areal.activeReihe % 2 == 1 && activePunkt <= 0)
					{
						// Once a row is finished, the point count can no longer be changed from
						// this panel.
						pointSelect.setEnabled(false);
						MainFrame.areal.addReihe();
						MainFrame.areal.nextReihe();
					} else {
						// A point object is appended only while the row holds fewer than
						// anzahlMesspunkte entries, so this button never grows a row past that
						// count.
						if(MainFrame.areal.getCurrentReihe().punkte.size() < anzahlMesspunkte) {
							MessPunkt messpunkt = new MessPunkt();
							MainFrame.areal.getCurrentReihe().addPoint(messpunkt);
						}
						MainFrame.areal.nextPoint();
						MainFrame.areal.getCurrentReihe().acquireData();
					}
					// Reloads the main frame first, then writes this panel's controls back to the
					// model, which also refreshes the tooltips and views.
					MainFrame.mainFrame.loadValues();
					setValues();
				} else {
					Tracer.trace(jbPunktNeu.getText(), MainFrame.msgs.getString("OptionPanel.point_data_not_valid"));
				}
			}
		});
		jbReiheNeu.setMnemonic('r');
		jbReiheNeu.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Same validity check as the point button, but this one captures the last point
				// rather than the current one before opening a row.
				if(MainFrame.areal.getCurrentReihe().getLastPunkt().isDataValid()) {
					if(MainFrame.areal.getCurrentReihe().getLastPunkt().acquired == false) {
						MainFrame.areal.getCurrentReihe().getLastPunkt().acquireData();
						MainFrame.areal.getCurrentReihe().getLastPunkt().acquired = true;
					}
					// Appends a fresh MessReihe directly and makes it active by pointing
					// activeReihe at the last index, without going through addReihe or nextReihe.
					MainFrame.mainFrame.areal.reihen.add(new MessReihe());
					MainFrame.areal.activeReihe = MainFrame.areal.reihen.size() - 1;
					MainFrame.mainFrame.loadValues();
					setValues();
				} else {
					Tracer.trace(jbReiheNeu.getText(), MainFrame.msgs.getString("OptionPanel.point_data_not_valid"));
				}
			}
		});
		jbReiheNeu.setVisible(true);
		jtbStartOszi.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Toggling only flips MainFrame.demoMode and swaps the caption between the start
				// and stop texts.
				if(jtbStartOszi.isSelected()) {
					MainFrame.demoMode = false;
					Tracer.trace("optionPanel", "start Oszi ...");
					Tracer.trace("optionPanel", "start Oszi .. ok!");
					jtbStartOszi.setText(MainFrame.msgs.getString("OptionPanel.jtbStartOszi.Stop.Caption"));
				} else {
					Tracer.trace("optionPanel", "stop Oszi ...");
					Tracer.trace("optionPanel", "stop Oszi .. ok!");
					MainFrame.demoMode = true;
					jtbStartOszi.setText(MainFrame.msgs.getString("OptionPanel.jtbStartOszi.Start.Caption"));
				}
			}
		});
		jtbStartOszi.setVisible(false);
		jcbShowOsziGui.setMargin(new Insets(0, 0, 0, 0));
		jcbShowOsziGui.setVisible(false);

		// The demo source starts selected, and each source carries a numeric action command
		// string.
		demoSrc.setSelected(true);
		
		demoSrc.setActionCommand("5");
		osziSrc.setActionCommand("4");
		audioSrc.setActionCommand("3");
		
		srcGroup.add(demoSrc);
		srcGroup.add(osziSrc);
		srcGroup.add(audioSrc);

		setLabels();

		// Grid plan: column 0 holds right-aligned labels, columns 1 to 6 the fields and check
		// boxes, column 7 the depth slider spanning eight rows, column 8 the other sliders, column
		// 11 the buttons, and row 9 the source selection.
		add(lbl_Name,
			new GridBagConstraints(
				0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0
			)
		);
		add(tfName,
			new GridBagConstraints(
				1, 0, 6, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(lbl_Datum,
			new GridBagConstraints(
				0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0
			)
		);
		add(tfDatum,
			new GridBagConstraints(
				1, 1, 5, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(lbl_Punktabstand,
			new GridBagConstraints(
				0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0
			)
		);
		add(tfMesspunktAbstand,
			new GridBagConstraints(
				1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(lbl_Reihenabstand,
			new GridBagConstraints(
				0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0
			)
		);
		add(lbl_pointsPerRow,
			new GridBagConstraints(
				0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0
			)
		);
		add(pointSelect,
			new GridBagConstraints(
				1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0
			)
		);
		add(lbl_VoltRange,
			new GridBagConstraints(
				2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0
			)
		);
		add(jcb_VoltRange,
			new GridBagConstraints(
				3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0
			)
		);
		add(tfMessreihenAbstand,
			new GridBagConstraints(
				1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(lbl_Bemerkung,
			new GridBagConstraints(
				0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0
			)
		);
		// The remark pane sits in a scroll pane that spans six columns and seven rows and fills
		// both directions.
		jScrollPane1.getViewport().add(taBemerkung, null);
		add(jScrollPane1,
			new GridBagConstraints(
				1, 5, 6, 7, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(lbl_dfh,
			new GridBagConstraints(
				2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0
			)
		);
		add(tf_dfh,
			new GridBagConstraints(
				3, 2, 1, 1, 0.2, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(lbl_fRange,
			new GridBagConstraints(
				4, 2, 1, 1, 0.1, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0
			)
		);
		add(jcb_fRange,
			new GridBagConstraints(
				5, 2, 1, 1, 0.2, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(lbl_kb,
			new GridBagConstraints(
				2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0
			)
		);
		add(jcb_kb,
			new GridBagConstraints(
				3, 3, 3, 1, 0.5, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(jcbInterpolate,
			new GridBagConstraints(
				6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(jcb_ZoomGrid,
			new GridBagConstraints(
				6, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(jcbUseBlockAverage,
			new GridBagConstraints(
				6, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(jsldZoomX,
			new GridBagConstraints(
				8, 0, 1, 2, 0.2, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(jsldZoomZ,
			new GridBagConstraints(
				8, 2, 1, 2, 0.2, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(jsldBlockSize,
			new GridBagConstraints(
				8, 4, 1, 2, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(jsldValidStep,
			new GridBagConstraints(
				8, 6, 1, 2, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(jsldValidBase,
			new GridBagConstraints(
				11, 6, 1, 2, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(sldHorizontalSchnitt,
			new GridBagConstraints(
				7, 0, 1, 8, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(jbPunktNeu,
			new GridBagConstraints(
				11, 0, 1, 2, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0
			)
		);
		add(jbReiheNeu,
			new GridBagConstraints(
				11, 2, 1, 2, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0
			)
		);
		// The row button is placed but hidden, so from this panel new rows come from the point
		// button's end-of-row logic.
		jbReiheNeu.setVisible(false);
		add(jbUebernehmen,
			new GridBagConstraints(
				11, 4, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0
			)
		);
		add(jcbShowOsziGui,
			new GridBagConstraints(
				8, 9, 1, 2, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0
			)
		);
		add(jtbStartOszi,
			new GridBagConstraints(
				11, 9, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0
			)
		);
		add(demoSrc,
			new GridBagConstraints(
				7, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0
			)
		);
		add(osziSrc,
			new GridBagConstraints(
				8, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 3), 0, 0
			)
		);
		add(audioSrc,
			new GridBagConstraints(
				11, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 3), 0, 0
			)
		);
	}

	/**
	 * Can be called again after the message bundle changes: each combo's selected index is saved,
	 * its items are rebuilt from MainFrame.msgs and the index is restored, so the chosen entry
	 * survives a language switch. The guard stops the action events fired by removing and adding
	 * items from reaching setValues.
	 */
	public void setLabels() {
		doNotSetValues = true;
		jbUebernehmen.setText(MainFrame.msgs.getString("OptionPanel.btnApply.Caption"));
		jbUebernehmen.setToolTipText(MainFrame.msgs.getString("OptionPanel.btnApply.ToolTip"));
		if(jtbStartOszi.isSelected()) {
			jtbStartOszi.setText(MainFrame.msgs.getString("OptionPanel.jtbStartOszi.Stop.Caption"));
		} else {
			jtbStartOszi.setText(MainFrame.msgs.getString("OptionPanel.jtbStartOszi.Start.Caption"));
		}
		jcbShowOsziGui.setText(MainFrame.msgs.getString("OptionPanel.jcbShowOsziGui.Caption"));
		jcbInterpolate.setText(MainFrame.msgs.getString("OptionPanel.jcbInterpolation.Caption"));
		jcb_ZoomGrid.setText(MainFrame.msgs.getString("OptionPanel.jcb_ZoomGrid.Caption"));
		jcbUseBlockAverage.setText(MainFrame.msgs.getString("OptionPanel.jcbUseBlockAverage.Caption"));
		lbl_kb.setText(MainFrame.msgs.getString("OptionPanel.lbl_kb.Caption"));
		lbl_kb.setToolTipText(MainFrame.msgs.getString("OptionPanel.lbl_kb.ToolTip"));
		jcb_kb.setToolTipText(MainFrame.msgs.getString("OptionPanel.lbl_kb.ToolTip"));
		lbl_fRange.setToolTipText(MainFrame.msgs.getString("OptionPanel.lbl_fRange.ToolTip"));
		jcb_fRange.setToolTipText(MainFrame.msgs.getString("OptionPanel.lbl_fRange.ToolTip"));
		lbl_fRange.setText(MainFrame.msgs.getString("OptionPanel.lbl_fRange.Caption"));
		lbl_fRange.setVisible(true);
		jcb_fRange.setVisible(true);

		lbl_dfh.setText(MainFrame.msgs.getString("OptionPanel.lbl_dfh.Caption"));
		lbl_dfh.setVisible(true);
		tf_dfh.setVisible(true);
		// On the first call the combo is empty, so i is -1, and restoring it clears the
		// auto-selection of the first added item; loadValues then picks the real entry.
		int i = jcb_fRange.getSelectedIndex();
		jcb_fRange.removeAllItems();
		for(int j = 0;j < validfRange.length;j++) {
			jcb_fRange.addItem(MainFrame.msgs.getString("OptionPanel.validfRangeDescr." + j));
		}
		jcb_fRange.setSelectedIndex(i);

		i = jcb_kb.getSelectedIndex();
		jcb_kb.removeAllItems();
		for(int j = 0;j < validKb.length;j++) {
			jcb_kb.addItem(MainFrame.msgs.getString("OptionPanel.validKbDescr." + j));
		}
		jcb_kb.setSelectedIndex(i);
		lbl_pointsPerRow.setText(MainFrame.msgs.getString("OptionPanel.PointsPerRow.Caption"));
		i = pointSelect.getSelectedIndex();
		pointSelect.removeAllItems();
		for(int j = 0;j < validPoints.length;j++) {
			// Integers go in directly, so these items compare equal to
			// Integer.valueOf(anzahlMesspunkte) in loadValues.
			pointSelect.addItem(validPoints[j]);
		}
		pointSelect.setSelectedIndex(i);
		lbl_VoltRange.setText(MainFrame.msgs.getString("OptionPanel.VoltRange.Caption"));
		i = jcb_VoltRange.getSelectedIndex();
		jcb_VoltRange.removeAllItems();
		for(int j = 0;j < validVoltRanges.length;j++) {
			jcb_VoltRange.addItem(MainFrame.msgs.getString(
				"OptionPanel.validVoltRangeDescr." + validVoltRanges[j]
			));
		}
		jcb_VoltRange.setSelectedIndex(i);

		lbl_Punktabstand.setToolTipText(MainFrame.msgs.getString("OptionPanel.lbl_Punktabstand.ToolTip"));
		lbl_Punktabstand.setText(MainFrame.msgs.getString("OptionPanel.lbl_Punktabstand.Caption"));
		lbl_Bemerkung.setText(MainFrame.msgs.getString("OptionPanel.lbl_Bemerkung.Caption"));
		lbl_Datum.setText(MainFrame.msgs.getString("OptionPanel.lbl_Datum.Caption"));
		jbPunktNeu.setText(MainFrame.msgs.getString("OptionPanel.jbPunktNeu.Caption"));
		jbPunktNeu.setToolTipText(MainFrame.msgs.getString("OptionPanel.jbPunktNeu.ToolTip"));
		jbPunktNeu1.setText(MainFrame.msgs.getString("OptionPanel.jbPunktNeu1.Caption"));
		jbPunktNeu1.setToolTipText(MainFrame.msgs.getString("OptionPanel.jbPunktNeu1.ToolTip"));
		lbl_Name.setText(MainFrame.msgs.getString("OptionPanel.lbl_Name.Caption"));
		jsldZoomX.setToolTipText(MainFrame.msgs.getString("OptionPanel.jsldZoomX.ToolTip"));
		jsldZoomY.setToolTipText(MainFrame.msgs.getString("OptionPanel.jsldZoomY.ToolTip"));
		jcbShowTiefe.setToolTipText(MainFrame.msgs.getString("OptionPanel.jcbShowTiefe.ToolTip"));
		jcbShowTiefe.setText(MainFrame.msgs.getString("OptionPanel.jcbShowTiefe.Caption"));
		jsldBlockSize.setToolTipText(MainFrame.msgs.getString("OptionPanel.jsldBlockSize.ToolTip"));
		tfMesspunktAbstand.setToolTipText(MainFrame.msgs.getString("OptionPanel.tfMesspunktAbstand.Caption"));
		jbReiheNeu.setToolTipText(MainFrame.msgs.getString("OptionPanel.jbReiheNeu.ToolTip"));
		jbReiheNeu.setText(MainFrame.msgs.getString("OptionPanel.jbReiheNeu.Caption"));

		jbReiheNeu1.setToolTipText(MainFrame.msgs.getString("OptionPanel.jbReiheNeu1.ToolTip"));
		jbReiheNeu1.setText(MainFrame.msgs.getString("OptionPanel.jbReiheNeu1.Caption"));
		lbl_Reihenabstand.setToolTipText(MainFrame.msgs.getString("OptionPanel.lbl_Reihenabstand.ToolTip"));
		lbl_Reihenabstand.setText(MainFrame.msgs.getString("OptionPanel.lbl_Reihenabstand.Caption"));
		tfMessreihenAbstand.setToolTipText(MainFrame.msgs.getString("OptionPanel.lbl_Reihenabstand.ToolTip"));
		jsldZoomZ.setToolTipText(MainFrame.msgs.getString("OptionPanel.jsldZoomZ.ToolTip"));
		sldHorizontalSchnitt.setToolTipText(MainFrame.msgs.getString("OptionPanel.sldHorizontalSchnitt.ToolTip"));
		demoSrc.setText(MainFrame.msgs.getString("OptionPanel.demoSrc.Caption"));
		audioSrc.setText(MainFrame.msgs.getString("OptionPanel.audioSrc.Caption"));
		osziSrc.setText(MainFrame.msgs.getString("OptionPanel.osziSrc.Caption"));
		doNotSetValues = false;
	}

	/**
	 * Copies model values into every control under the guard, then refreshes tooltips and depth
	 * labels; it returns with doNotSetValues false, so later user edits are written back.
	 */
	public void loadValues() {
		doNotSetValues = true;
		MessAreal messAreal = MainFrame.areal;
		// Concatenating with "" turns a null name, date or remark into the text "null" instead of
		// throwing.
		tfName.setText("" + messAreal.name);
		tfDatum.setText("" + messAreal.datum);
		tf_dfh.setText("" + messAreal.dfh);
		// The string set first only takes effect when an item equals it; the loop then selects by
		// exact double equality, so an fRange not in validfRange leaves the earlier selection in
		// place.
		jcb_fRange.setSelectedItem(Double.toString(messAreal.fRange));
		for(int i = 0;i < validfRange.length;i++) {
			if(validfRange[i] == messAreal.fRange) {
				jcb_fRange.setSelectedIndex(i);
			}
		}
		pointSelect.setSelectedItem(Integer.valueOf(messAreal.anzahlMesspunkte));
		for(int i = 0;i < validPoints.length;i++) {
			if(validPoints[i] == messAreal.anzahlMesspunkte) {
				pointSelect.setSelectedIndex(i);
			}
		}
		// Shows Kb times 1000, rounded to two decimals: 0.00125 becomes 125 after rounding and
		// 1.25 after dividing by 100. The loop replaces this with a list index when Kb equals a
		// validKb entry exactly.
		jcb_kb.setSelectedItem("" + ((double)Math.round(messAreal.Kb * 1000.0*100.0))/100);
		for(int i = 0;i < validKb.length;i++) {
			if(validKb[i] == messAreal.Kb) {
				jcb_kb.setSelectedIndex(i);
			}
		}
		// The volt range has no text fallback, so an unmatched vRange leaves the current
		// selection.
		for(int i = 0;i < validVoltRanges.length;i++) {
			if(validVoltRanges[i] == messAreal.vRange) {
				jcb_VoltRange.setSelectedIndex(i);
			}
		}
		tfMesspunktAbstand.setText("" + messAreal.messpunktAbstand);
		tfMessreihenAbstand.setText("" + messAreal.messreihenAbstand);
		taBemerkung.setText("" + messAreal.bemerkung);
		// JSlider.setValue clamps to the current maximum, so the maximum is first derived from
		// validStep.
		jsldValidBase.setMaximum(MainFrame.areal.getCurrentReihe().validStep - 1);
		jsldValidBase.setValue(MainFrame.areal.getCurrentReihe().validBase);
		// Setting the step does not recompute the base maximum here; setValues derives it from the
		// step on the next change.
		jsldValidStep.setValue(MainFrame.areal.getCurrentReihe().validStep);
		sldHorizontalSchnitt.setValue(messAreal.horizontalschnitttiefe);
		jsldZoomZ.setValue(messAreal.disp_stepz);
		jsldZoomY.setValue(messAreal.disp_stepy);
		jsldBlockSize.setValue(messAreal.blockSize);
		jsldZoomX.setValue(messAreal.disp_stepx);
		jcbInterpolate.setSelected(messAreal.interpolate);
		jcbShowTiefe.setSelected(messAreal.showTiefe);
		jcb_ZoomGrid.setSelected(messAreal.showGrid);
		jcbUseBlockAverage.setSelected(messAreal.useBlockAverage);
		// Runs after all sliders are set, because the tooltips embed their current values.
		updateDynText();
		doNotSetValues = false;
	}

	/**
	 * Rebuilds the tooltips that embed slider values by passing each localized pattern to
	 * MessageFormat, and rewrites the depth labels of the horizontal-cut slider. Both loadValues
	 * and setValues end with it, so the texts follow every model change.
	 */
	private void updateDynText() {
		MessAreal messAreal = MainFrame.areal;
		jsldZoomZ.setToolTipText(
			MessageFormat.format(
				MainFrame.msgs.getString("OptionPanel.jsldZoomZ.ToolTip"), "" + jsldZoomZ.getValue()
			)
		);
		jsldZoomY.setToolTipText(
			MessageFormat.format(
				MainFrame.msgs.getString("OptionPanel.jsldZoomY.ToolTip"), "" + jsldZoomY.getValue()
			)
		);
		jsldBlockSize.setToolTipText(
			MessageFormat.format(
				MainFrame.msgs.getString("OptionPanel.jsldBlockSize.ToolTip"), "" + jsldBlockSize.getValue()
			)
		);
		jsldZoomX.setToolTipText(
			MessageFormat.format(
				MainFrame.msgs.getString("OptionPanel.jsldZoomX.ToolTip"), jsldZoomX.getValue() + ""
			)
		);
		// Each key is a slider position; the label shows the current row's tiefe value for that
		// position plus " m", so switching rows can change the scale.
		Enumeration<Integer> enumeration = tiefenLabels.keys();
		while(enumeration.hasMoreElements()) {
			Integer integer = enumeration.nextElement();
			tiefenLabels.get(integer).setText(MainFrame.areal.getCurrentReihe().tiefe(integer) + " m");
		}
		// The depth is passed as a Double, so a number format in the pattern can apply to it.
		sldHorizontalSchnitt.setToolTipText(
			MessageFormat.format(
				MainFrame.msgs.getString("OptionPanel.sldHorizontalSchnitt.ToolTip"),
					Double.valueOf(
						MainFrame.areal.getCurrentReihe().tiefe(sldHorizontalSchnitt.getValue())
					)
			)
		);
		jsldValidBase.setToolTipText(
			MessageFormat.format(
				MainFrame.msgs.getString("OptionPanel.jsldValidBase.ToolTip"),
				Integer.valueOf(
					jsldValidBase.getValue()
				)
			)
		);
		jsldValidStep.setToolTipText(
			MessageFormat.format(
				MainFrame.msgs.getString("OptionPanel.jsldValidStep.ToolTip"),
				Integer.valueOf(
					jsldValidStep.getValue()
				)
			)
		);
	}

	/**
	 * Writes every control back into MainFrame.areal and its current row unless the guard is set.
	 * An unparseable text field is traced and reset to the stored value, so the model keeps its
	 * old number. Afterwards the tooltips are refreshed and the views revalidated and repainted.
	 */
	public void setValues() {
		if(!doNotSetValues) {
			MessAreal messAreal = MainFrame.areal;
			messAreal.name = tfName.getText();
			messAreal.bemerkung = taBemerkung.getText();
			messAreal.datum = tfDatum.getText();
			try {
				messAreal.messpunktAbstand = Double.parseDouble(tfMesspunktAbstand.getText());
			} catch(NumberFormatException nfe) {
				Tracer.trace("optionPanel", "Messpunktabstand: Ungültige Eingabe!");
				tfMesspunktAbstand.setText("" + messAreal.messpunktAbstand);
			}
			try {
				messAreal.messreihenAbstand = Double.parseDouble(tfMessreihenAbstand.getText());
			} catch(NumberFormatException nfe) {
				Tracer.trace("optionPanel", "Messpunktabstand: Ungültige Eingabe!");
				tfMessreihenAbstand.setText("" + messAreal.messreihenAbstand);
			}
			try {
				// A valid index picks the list value. Index -1 throws an array index exception,
				// which is caught here, and the selected text is then parsed and divided by 1000,
				// e.g. "48.828" gives 0.048828.
				messAreal.fRange = validfRange[jcb_fRange.getSelectedIndex()];
			} catch(Exception e1) {
				Tracer.trace("OptionPanel", "fRange: not in List!");
				try {
					messAreal.fRange =
						Double.parseDouble((String)jcb_fRange.getSelectedItem()) / 1000;
				} catch(NumberFormatException | NullPointerException exc) {
					Tracer.trace("OptionPanel", "fRange: not a Number!");
					// Null or non-numeric text is caught, and the combo is pointed back at the
					// stored fRange.
					jcb_fRange.setSelectedItem("" + messAreal.fRange);
				}
			}
			try {
				messAreal.anzahlMesspunkte = validPoints[pointSelect.getSelectedIndex()];
			} catch(Exception e1) {
				Tracer.trace("OptionPanel", "point count: not in List!");
			}
			try {
				// A changed voltage range moves the source selection from osziSrc back to demoSrc;
				// an unchanged range leaves the source alone.
				short vRange = validVoltRanges[jcb_VoltRange.getSelectedIndex()];
				if(vRange != messAreal.vRange) {
					messAreal.vRange = vRange;
					if(osziSrc.isSelected()) {
						demoSrc.setSelected(true);
					}
				}
			} catch(Exception e1) {
				Tracer.trace("OptionPanel", "VoltRange: not in List!");
			}
			try {
				// Same fallback as fRange: a typed "1.25" that is not in the list becomes 0.00125.
				messAreal.Kb = validKb[jcb_kb.getSelectedIndex()];
			} catch(Exception e1) {
				Tracer.trace("OptionPanel", "kb: not in List!");
				try {
					messAreal.Kb =
						Double.parseDouble((String)jcb_kb.getSelectedItem()) / 1000;
				} catch(NumberFormatException exc) {
					Tracer.trace("OptionPanel", "kb: not a Number!");
					// On unparseable text the combo shows the stored Kb again, formatted as in
					// loadValues.
					jcb_kb.setSelectedItem("" + ((double)Math.round(messAreal.Kb * 1000.0*100.0))/100);
				}
			}
			try {
				messAreal.dfh = Double.parseDouble(tf_dfh.getText());
			} catch(NumberFormatException exc) {
				Tracer.trace("OptionPanel", "dfh: Ungültige Eingabe!");
				tf_dfh.setText("" + messAreal.dfh);
			}

			// Slider values are copied without checks, because each slider's own range already
			// bounds them.
			messAreal.disp_stepz = jsldZoomZ.getValue();
			messAreal.disp_stepy = jsldZoomY.getValue();
			messAreal.blockSize = jsldBlockSize.getValue();
			messAreal.disp_stepx = jsldZoomX.getValue();
			messAreal.horizontalschnitttiefe = sldHorizontalSchnitt.getValue();
			// Base and step are stored on the current row, not on the MessAreal, so each row keeps
			// its own pair.
			MainFrame.areal.getCurrentReihe().validBase = jsldValidBase.getValue();
			MainFrame.areal.getCurrentReihe().validStep = jsldValidStep.getValue();
			// Recomputing the maximum after storing the step keeps the base within 0 to step - 1.
			// If this lowers the maximum below the base, JSlider clamps the value and fires a
			// change, which re-enters setValues and stores the clamped base.
			jsldValidBase.setMaximum(MainFrame.areal.getCurrentReihe().validStep - 1);
			messAreal.interpolate = jcbInterpolate.isSelected();
			messAreal.showGrid = jcb_ZoomGrid.isSelected();
			messAreal.showTiefe = jcbShowTiefe.isSelected();
			messAreal.useBlockAverage = jcbUseBlockAverage.isSelected();
			updateDynText();
			// Revalidates the areal's view and the main frame's row view, then repaints the tabbed
			// pane so the new settings appear.
			messAreal.viewArea.revalidate();
			MainFrame.mainFrame.reihe.viewArea.revalidate();
			MainFrame.mainFrame.jTabbedPane1.repaint();
		}


	}

}
