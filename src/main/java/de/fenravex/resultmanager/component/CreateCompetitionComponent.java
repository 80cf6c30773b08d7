/*
 * Builds a Swing form that collects team names and competition options, checks them when the
 * create button is pressed and passes them to a Viewer model. The Viewer supplies the starting
 * values for every widget, so it must be set before initializeContent runs. The form stacks three
 * rows in one GridBagLayout: the team list (a CreateListComponent that also holds the messenger),
 * the options panel and the confirmation buttons. On create, the inner listener reads the widgets
 * back, requires at least two teams, a period style and a positive period order, and passes null
 * as the round pattern when its check box is off. It then calls createCompetition and reports
 * success through the list component's messenger.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.Buttons;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.swing.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * GUI to create a competition.
 */
@SuppressWarnings("serial")
public class CreateCompetitionComponent implements ConfirmableComponent
{
  /** Strings. */
  private static final String TEAMS_TITLE = StringConstants.get("teams_title");
  private static final String OPTIONS_TITLE = StringConstants.get("options_title");
  private static final String CREATE_LABEL = StringConstants.get("create_label");
  private static final String PERIODS_LABEL = StringConstants.get("periods_label");
  private static final String CREATE_ROUNDS_FROM_PATTERN_LABEL = StringConstants.get("create_rounds_from_pattern_label");
  private static final String SHUFFLE_ROUNDS_LABEL = StringConstants.get("shuffle_rounds_label");
  private static final String ERR_MISSING_PERIOD_STYLE = StringConstants.get("err_missing_period_style");
  private static final String ERR_PERIODS_ORDER_NOT_VALID = StringConstants.get("err_periods_order_not_valid");
  private static final String ERR_NOT_ENOUGH_ITEMS = StringConstants.get("err_not_enough_items");
  private static final String COMPETITION_CREATED = StringConstants.get("competition_created");
  /**
   * The order of these labels fixes the numeric period style: index 0 is single and index 1 is
   * double, matching SINGLE_PERIOD and DOUBLE_PERIOD. The labels also serve as radio button action
   * commands, and performAction turns a command back into its index.
   */
  private static final String[] PERIOD_STYLE_LABELS = { StringConstants.get("single"), StringConstants.get("double")};

  
  /** Constants. */
  public static final int NO_PERIOD = -1;
  /**
   * These values are indices into PERIOD_STYLE_LABELS. NO_PERIOD is -1, the same value
   * List.indexOf returns when no label matches.
   */
  public static final int SINGLE_PERIOD = 0;
  public static final int DOUBLE_PERIOD = 1;

  
	/** Interface of the model (Viewer). */
	public static interface Viewer extends CreateListComponent.Viewer
	{
    /** Get the period order. */
    public int getPeriodOrder();

    /** Get the period style. */
    public int getPeriodStyle();

    /** Is the round pattern option selected? */
    public boolean isRoundPatternSelected();

    /** Get the round pattern option. */
    public String getRoundPattern();

    /** Is the shuffle option selected? */
    public boolean isShuffleSelected();

    /** Handle the create button. */
    public void createCompetition(Collection<String> teamNames, int periodStyle, int periodOrder, String roundPattern,
        boolean shuffleRounds) throws Exception;
	}

	
	/** The model for this component. */
	private Viewer createCompetitionViewer;

	/** The content pane. */
	private JPanel contentPane;

	/** The create list component. */
	private CreateListComponent createListComponent;
  
  /** Period order text field. */
  private TextField periodOrderTextField;
  
  /** Period style group. */
  private ButtonGroup periodStyleGroup;
  
  /** Round pattern check box. */
  private JCheckBox roundPatternCheckBox;
  
  /** Shuffle check box. */
  private JCheckBox shuffleCheckBox;
  
  /** Round pattern text field. */
  private TextField roundPatternTextField;
  
	/** The button panel. */
	private ConfirmationButtonPanel buttonPanel;


  /** Create the component. */
  public CreateCompetitionComponent(Viewer createCompetitionViewer)
  {
    // The viewer is assigned before initializeContent because building the widgets reads their
    // initial values from it.
    this.createCompetitionViewer = createCompetitionViewer;
    initializeContent();
  }

  

  /** Initialize the content. */
  private void initializeContent()
  {
    // set layout
    contentPane = new JPanel();
    GridBagLayout gridbag = new GridBagLayout();
    // A single GridBagLayout stacks the list, options and button panels in rows 0, 1 and 2 of
    // column 0.
    contentPane.setLayout(gridbag);
    
    
    // create list panel
    JPanel listPanel = new JPanel();
    listPanel.setLayout(new BorderLayout());
    // Titled border around the team list, plus a 4-pixel empty inset on the left.
    listPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(TEAMS_TITLE), BorderFactory.createEmptyBorder(0,4,0,0)));
    
    // add list component
    createListComponent = new CreateListComponent(createCompetitionViewer);
    listPanel.add(createListComponent, BorderLayout.CENTER);


    // add panel to pane
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridx = 0;
    gc.gridy = 0;			
    gc.weightx = 1.0;
    // Weights 0.8 here, 0.2 for the options and 0 for the buttons split extra height 80/20 between
    // list and options, so the button row keeps its preferred height.
    gc.weighty = 0.8;
    gc.fill = GridBagConstraints.BOTH;
    gc.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(listPanel, gc);
    contentPane.add(listPanel);
    
    
    // create inputs panel
    JPanel optionsPanel = new JPanel();
    // One grid row for each option line: period order, round pattern and shuffle.
    optionsPanel.setLayout(new GridLayout(3,1));
    optionsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(OPTIONS_TITLE), BorderFactory.createEmptyBorder(0,0,0,0)));


    // period order pane
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.LEFT));
    panel.add(new JLabel(CREATE_LABEL + " "));
    
    periodOrderTextField = new TextField(String.valueOf(createCompetitionViewer.getPeriodOrder()));
    periodOrderTextField.setColumns(3);
    panel.add(periodOrderTextField);
    
    periodStyleGroup = new ButtonGroup();
    // getPeriodStyle must return 0 or 1, because it indexes the label array directly and any other
    // value throws ArrayIndexOutOfBoundsException.
    String selectedStyle = PERIOD_STYLE_LABELS[createCompetitionViewer.getPeriodStyle()];
    for (int i = 0; i < PERIOD_STYLE_LABELS.length; i++)
    {
      JRadioButton periodButton = new JRadioButton(PERIOD_STYLE_LABELS[i]);
      periodButton.setActionCommand(PERIOD_STYLE_LABELS[i]);
      periodStyleGroup.add(periodButton);
      // ButtonGroup ignores setSelected(model, false), so only the button whose label equals the
      // model's style ends up selected. For example, a style of 1 selects the "double" button.
      periodStyleGroup.setSelected(periodButton.getModel(), periodButton.getActionCommand().equals(selectedStyle));
      panel.add(periodButton);
    }
    
    panel.add(new JLabel(PERIODS_LABEL));
    optionsPanel.add(panel);

    
    // round patterns pane
    panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.LEFT));
    roundPatternCheckBox = new JCheckBox(CREATE_ROUNDS_FROM_PATTERN_LABEL, createCompetitionViewer.isRoundPatternSelected());
    // The listener ties the pattern field's enabled state to later changes of the check box.
    roundPatternCheckBox.addItemListener(new RoundPatternItemListener());
    panel.add(roundPatternCheckBox);
    roundPatternTextField = new TextField(createCompetitionViewer.getRoundPattern());
    roundPatternTextField.setColumns(10);
    // The constructor above already applied the same state, so this call leaves the selection
    // unchanged.
    roundPatternCheckBox.setSelected(createCompetitionViewer.isRoundPatternSelected());
    panel.add(roundPatternTextField);
    optionsPanel.add(panel);

    
    // shuffle rounds pane
    panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.LEFT));
    shuffleCheckBox = new JCheckBox(SHUFFLE_ROUNDS_LABEL, createCompetitionViewer.isShuffleSelected());
    panel.add(shuffleCheckBox);
    optionsPanel.add(panel);


    // add panel to pane
    gc = new GridBagConstraints();
    gc.gridx = 0;
    gc.gridy = 1;			
    gc.weightx = 1.0;
    gc.weighty = 0.2;
    gc.fill = GridBagConstraints.BOTH;
    gc.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(optionsPanel, gc);
    contentPane.add(optionsPanel);


    // add button panel
    buttonPanel = new ConfirmationButtonPanel();
    // The two buttons are registered under the panel's action and close characters, which the
    // shared listener uses to tell them apart.
    buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER).setText(ConfirmationButtonPanel.CREATE_BUTTON);
    buttonPanel.createButton(ConfirmationButtonPanel.CLOSE_CHARACTER).setText(ConfirmationButtonPanel.CLOSE_BUTTON);
    // Both buttons are given the same width.
    Buttons.equalizeWidths(buttonPanel.getButtons());
    // This component is passed as the owner of the shared confirmation listener, which runs
    // performAction when a button is pressed.
    buttonPanel.setButtonActionListener(new ConfirmationButtonActionListener(this));

    // add button panel to pane
    gc = new GridBagConstraints();
    gc.gridx = 0;
    gc.gridy = 2;			
    gc.weightx = 1.0;
    // A weight of 0 keeps the button row from growing vertically.
    gc.weighty = 0;
    gc.fill = GridBagConstraints.BOTH;
    gc.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(buttonPanel, gc);
    contentPane.add(buttonPanel);
  }


  /** Set the model of this component. */
  public void setCreateCompetitionViewer(Viewer createCompetitionViewer)
  {
    this.createCompetitionViewer = createCompetitionViewer;
    // Only the team list is rebuilt here. The period, pattern and shuffle widgets keep the values
    // they were created with.
    rebuild();
  }
	
	public Viewer getCreateCompetitionViewer()
	{
	  return createCompetitionViewer;
	}
	
  /** Rebuild the create list component. */
  public void rebuild()
  {
    // Rebuilding goes to the list component only, since it is the only part of the form built from
    // data that can change.
    createListComponent.rebuild();
  }



	/** Get the main component. */
  public JComponent getContentPane()
  {
    return contentPane;
  }

  /** Get the button panel. */
  public ConfirmationButtonPanel getButtonPanel()
  {
  	return buttonPanel;
  }

  /** Set the messenger. */
  public void setMessenger(Messenger messenger)
  {
    // The messenger is held by the list component, so this form and the list report through the
    // same instance.
    createListComponent.setMessenger(messenger);
  }

  /** Get the messenger. */
  public Messenger getMessenger()
  {
    return createListComponent.getMessenger();
  }


  /** The item listener for the round pattern. */
  private class RoundPatternItemListener implements ItemListener
  {
    public void itemStateChanged(ItemEvent event)
    {
      // enable round pattern text field
      roundPatternTextField.setEnabled(roundPatternCheckBox.isSelected());
      // A disabled pattern field is shown light gray and an enabled one white, so its state is
      // visible at a glance.
      roundPatternTextField.setBackground(roundPatternTextField.isEnabled() ? Color.white : Color.lightGray);
    }
  }



  /** The button action listener. */
  private class ConfirmationButtonActionListener extends ConfirmationButtonPanel.ButtonActionListener
  {
    /** Creation. */
    protected ConfirmationButtonActionListener(RebuildableComponent owner)
    {
      // The owner is handed to the base listener class.
      super(owner);
    }



    /** Handle an action. */
    protected void performAction(JButton button) throws Exception
    {
      // get team names
      Collection<String> teams = createListComponent.getListItems();
      // A competition needs at least two teams, so an empty list or a list with one name raises
      // ERR_NOT_ENOUGH_ITEMS before any other input is read.
      if (teams.size() < 2)
      {
        throw new IllegalStateException(ERR_NOT_ENOUGH_ITEMS);
      }


      // get period style
      int periodStyle = Arrays.asList(PERIOD_STYLE_LABELS).indexOf(periodStyleGroup.getSelection().getActionCommand());
      // The selected button's action command is looked up in the label list: "double" gives 1 and
      // "single" gives 0. A command that matches no label gives -1 and is rejected.
      if (periodStyle == -1)
      {
        throw new IllegalStateException(ERR_MISSING_PERIOD_STYLE);
      }
      
      // get period order
      int periodOrder;
      try
      {
        // Text that is empty or not numeric, such as "x", makes parseInt throw. The error is
        // rethrown with the period order message and the original exception as its cause.
        periodOrder = Integer.parseInt(periodOrderTextField.getText());
      }
      catch (Exception ex)
      {
        throw new Exception(ERR_PERIODS_ORDER_NOT_VALID, ex);
      }
      // Parsed values below 1 are rejected as well: "0" and "-2" fail, while "3" is passed on as
      // the period order.
      if (periodOrder < 1)
      {
        throw new IllegalStateException(ERR_PERIODS_ORDER_NOT_VALID);
      }
      
      // get round pattern
      String roundPattern = roundPatternCheckBox.isSelected() ? roundPatternTextField.getText() : null;
      
      // get shuffle option
      boolean shuffle = shuffleCheckBox.isSelected();


      // create competition
      createCompetitionViewer.createCompetition(teams, periodStyle, periodOrder, roundPattern, shuffle);
      
      // create succeeded
      getMessenger().processMessage(COMPETITION_CREATED, Messenger.INFORMATION_MESSAGE);
    }
  }
}
