package de.fenravex.resultmanager.component;

import de.fenravex.swing.Buttons;
import de.fenravex.swing.ComboBox;
import de.fenravex.swing.DefaultMessenger;
import de.fenravex.swing.LabelTextArea;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.swing.TextField;
import de.fenravex.swing.Textable;
import de.fenravex.util.Logger;
import de.fenravex.util.PoolList;
import de.fenravex.util.Strings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Component to create a table cluster with selected column details .
 */
public class BuilderComponent implements ConfirmableComponent
{
	/**
	 * Interface of the viewer for this component.
	 */
	public interface Viewer extends ComponentViewer
	{
		/**
		 * Returns the name of the selected element.
		 *
		 * @return Current element name
		 */
		public String getElementName();
		/**
		 * Sets the selected cluster.
		 *
		 * @param cluster Name of cluster
		 * @throws IOException Invalid cluster name
		 */
		public void setSelectedCluster(String cluster) throws IOException;
		/**
		 * Returns the selected cluster.
		 *
		 * @return Name of cluster
		 */
		public String getSelectedCluster();
		/**
		 * Returns the selectable cluster names.
		 *
		 * @return Collection of selectable cluster names
		 * @throws IOException Cannot get selectable cluster names
		 */
		public Collection<String> getSelectableClusters() throws IOException;
		/**
		 * Returns the selectable elements.
		 *
		 * @return Collection of selectable columns
		 */
		public Collection<String> getSelectableElements();
		/**
		 * Returns a array specifying the component type for the selected element's occurences .
		 *
		 * @param element Name of element
		 * @return Details input
		 */
		public int[] getDetailsInput(String element);
		/**
		 * Returns selectable details of the selected element depending on the current choice.
		 *
		 * @param element Cluster element
		 * @param detail Detail index
		 * @return Selectable details
		 */
		public Collection<String> getSelectableDetails(String element, int detail);
		/**
		 * Returns the selected detail of the specified element.
		 *
		 * @param element Element name
		 * @param detail Detail input
		 * @return Selected detail
		 */
		public String getDetail(String element, int detail);
		/**
		 * Returns the current description.
		 *
		 * @return Description
		 */
		public Collection<String> getDescription();
		/**
		 * Adds an element with the selected details to the current cluster.
		 *
		 * @param element Element name
		 * @param details Details
		 * @throws IOException Invalid element
		 */
		public void addElement(String element, List<String> details) throws IOException;
		/**
		 * Returns whether the last element is deletable.
		 *
		 * @return <CODE>TRUE</CODE> if the last element is deletable
		 */
		public boolean isLastElementDeletable();
		/**
		 * Deletes the last element in current cluster.
		 *
		 * @throws IOException Cluster is empty
		 */
		public void deleteLastElement() throws IOException;
		/**
		 * Creates a cluster.
		 *
		 * @throws Exception Cannot create cluster
		 */
		public void createCluster() throws Exception;
		/**
		 * Removes a cluster.
		 *
		 * @throws Exception Cannot remove cluster
		 */
		public void removeCluster() throws Exception;
		/**
		 * Returns whether the current cluster has changed.
		 *
		 * @return <CODE>TRUE</CODE> if the current cluster has changed
		 */
		public boolean isModified();
	}
	/** Index for a text field as it is described by <CODE>Viewer#getDetailsInput</CODE>. */
	public static final int DETAIL_INPUT_TEXTFIELD = 0;
	/** Index for a combo box as it is described by <CODE>Viewer#getDetailsInput</CODE>. */
	public static final int DETAIL_INPUT_COMBOBOX = 1;
	/** Viewer that is used by this component. */
	private Viewer clusterBuilderViewer;
	/** Main panel of this component. */
	private JPanel contentPane;
	/** Combo box to select a cluster. */
	private ComboBox clusterComboBox;
	/** Combo box to select a element. */
	private ComboBox elementsComboBox;
	/** Item listener for the combo boxes. */
	private ComboBoxItemListener itemListener;
	/** Panel containing the detail inputs. */
	private JPanel detailsInputPanel;
	/** Layout for the details input panel. */
	private GridLayout detailsInputLayout;
	/** Button to add a column */
	private JButton addElementButton;
	/** Button to delete the last column. */
	private JButton deleteLastElementButton;
	/** Area to show the current description. */
	private LabelTextArea descriptionArea;
	/** Button panel for confirming actions of this component. */
	private ConfirmationButtonPanel buttonPanel;
	/** Component messenger. */
	private Messenger messenger = DefaultMessenger.getInstance();
	/** Button to remove the current cluster. */
	private JButton removeButton;
	/** Button to save the current cluster. */
	private JButton saveButton;

	/**
	 * Creates a new cluster builder component instance.
	 *
	 * @param clusterBuilderViewer Viewer to use
	 */
	public BuilderComponent(Viewer clusterBuilderViewer)
	{
		this.clusterBuilderViewer = clusterBuilderViewer;
		initializeContent();
	}
	/**
	 * Sets the cluster builder viewer and rebuilds this component.
	 *
	 * @param clusterBuilderViewer Viewer to use
	 */
	public void setClusterBuilderViewer(Viewer clusterBuilderViewer)
	{
		this.clusterBuilderViewer = clusterBuilderViewer;
		rebuild();
	}
	/**
	 * Returns the cluster builder viewer.
	 *
	 * @return Current cluster builder viewer
	 */
	public Viewer getClusterBuilderViewer()
	{
		return clusterBuilderViewer;
	}
	/**
	 * Creates the UI elements of this component.
	 */
	private void initializeContent()
	{
		ActionListener elementActionListener = new ElementActionListener();	// Initialize action listener
		String elementName = clusterBuilderViewer.getElementName();
		itemListener = new ComboBoxItemListener();			// Initialize item listener
		contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		JPanel namePanel = new JPanel();					// Create name panel
		namePanel.setLayout(new BorderLayout());
		namePanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(StringConstants.get("name_title")),
				BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		clusterComboBox = new ComboBox();					// Create combo box to select a cluster
		clusterComboBox.addItemListener(itemListener);
		namePanel.add(clusterComboBox, BorderLayout.NORTH);
		contentPane.add(namePanel, BorderLayout.NORTH);		// Add name panel to content pane
		JPanel elementsPanel = new JPanel();				// Create elements panel
		elementsPanel.setLayout(new BorderLayout());
		elementsPanel.setBorder(BorderFactory.createTitledBorder(elementName));
		JPanel inputPanel = new JPanel();					// Create column input panel
		inputPanel.setLayout(new BorderLayout(5, 0));
		JPanel panel1 = new JPanel();						// Create auxiliary panel
		panel1.setLayout(new BorderLayout());
		panel1.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		JPanel panel2 = new JPanel();						// Create panel for label and combo box
		panel2.setLayout(new GridLayout(1, 2, 2, 2));
		panel2.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 0));
		panel2.add(new JLabel(StringConstants.get("select_element_label") + " " + elementName + ": "), BorderLayout.NORTH);
		elementsComboBox = new ComboBox();					// Create combo box to select a element
		elementsComboBox.addItemListener(itemListener);
		panel2.add(elementsComboBox);
		panel1.add(panel2, BorderLayout.NORTH);				// Add to panel
		detailsInputPanel = new JPanel();					// Create details input panel
		detailsInputPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		detailsInputLayout = new GridLayout();
		detailsInputLayout.setHgap(2);
		detailsInputLayout.setVgap(2);
		panel1.add(detailsInputPanel, BorderLayout.SOUTH);	// Add to panel
		inputPanel.add(panel1, BorderLayout.CENTER);		// Add to column input panel
		panel1 = new JPanel();
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
		addElementButton = new JButton("+");				// Create button to add a column
		addElementButton.addActionListener(elementActionListener);
		addElementButton.setToolTipText(StringConstants.get("add_tooltip") + " " + elementName);
		panel1.add(addElementButton);
		panel1.add(Box.createVerticalStrut(5));
		deleteLastElementButton = new JButton("-");		// Create button to delete last column
		deleteLastElementButton.addActionListener(elementActionListener);
		deleteLastElementButton.setToolTipText(StringConstants.get("delete_last_tooltip") + " " + elementName);
		panel1.add(deleteLastElementButton);
		Dimension pref = new Dimension(addElementButton.getPreferredSize().width, 15);
		addElementButton.setMaximumSize(pref);
		deleteLastElementButton.setMaximumSize(pref);
		inputPanel.add(panel1, BorderLayout.EAST);			// Add button panel
		elementsPanel.add(inputPanel, BorderLayout.NORTH);
		JPanel descriptionPanel = new JPanel();				// Create description panel
		descriptionPanel.setLayout(new BorderLayout());
		descriptionPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 0));
		descriptionArea = new LabelTextArea();				// Create description area
		JScrollPane scrollPane = new JScrollPane(descriptionArea);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		descriptionPanel.add(scrollPane, BorderLayout.CENTER);
		elementsPanel.add(descriptionPanel, BorderLayout.CENTER);
		int preferredHeight = elementsComboBox.getPreferredSize().height - 10;
		addElementButton.setPreferredSize(
				new Dimension(addElementButton.getPreferredSize().width, preferredHeight));
		deleteLastElementButton.setPreferredSize(addElementButton.getPreferredSize());
		contentPane.add(elementsPanel, BorderLayout.CENTER);
		buttonPanel = new ConfirmationButtonPanel();		// Create button panel
		saveButton = buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER);
		saveButton.setText(ConfirmationButtonPanel.SAVE_BUTTON);
		removeButton = buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER);
		removeButton.setText(ConfirmationButtonPanel.DELETE_BUTTON);
		buttonPanel.createButton(ConfirmationButtonPanel.CLOSE_CHARACTER).setText(ConfirmationButtonPanel.CLOSE_BUTTON);
		buttonPanel.setButtonActionListener(new ConfirmationButtonActionListener(this));
		Buttons.equalizeWidths(buttonPanel.getButtons());
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
	}
	/* (non-Javadoc)
	 * @see de.fenravex.swing.RebuildableComponent#rebuild()
	 */
	@Override
	public void rebuild()
	{
		itemListener.isActive = false;
		try
		{
			clusterComboBox.replaceItems(clusterBuilderViewer.getSelectableClusters(), true);
			clusterComboBox.setSelectedItem(clusterBuilderViewer.getSelectedCluster());
		}
		catch (IOException ex)
		{
			throw new IllegalStateException("Cannot get selectable clusters", ex);
		}
		itemListener.isActive = true;
		updateCluster();
		updateDetailsInput();
		updateDescription();
	}
	/**
	 * Updates cluster combo box. Updates button panel.
	 */
	private void updateCluster()
	{
		try
		{
			clusterBuilderViewer.setSelectedCluster((String) clusterComboBox.getSelectedItem());
		}
		catch (Exception ex)
		{
			Logger.getInstance().error(this, ex.getMessage(), ex);
			messenger.processMessage(ex);
			if (clusterComboBox.isEditable())
				clusterComboBox.getEditor().setItem(clusterBuilderViewer.getSelectedCluster());
			return;
		}
		int selectedIndex = clusterComboBox.getSelectedIndex();
		Object item = clusterComboBox.getSelectedItem();
		if (selectedIndex == -1)
		{
			itemListener.isActive = false;
			clusterComboBox.removeItemAt(0);
			clusterComboBox.insertItemAt(item, 0);
			clusterComboBox.setSelectedItem(item);
			itemListener.isActive = true;
		}
		clusterComboBox.setEditable(selectedIndex <= 0);
		removeButton.setEnabled(selectedIndex > 0);
		updateDescription();
	}
	/**
	 * Updates details input component.
	 */
	private void updateDetailsInput()
	{
		itemListener.isActive = false;
		elementsComboBox.replaceItems(clusterBuilderViewer.getSelectableElements(), true);	// Update combo box to select a element
		itemListener.isActive = true;
		String element = (String) elementsComboBox.getSelectedItem();
		int[] detailsInput = clusterBuilderViewer.getDetailsInput(element);
		detailsInputPanel.removeAll();
		if (detailsInput.length == 0)
			detailsInputPanel.setLayout(null);
		else
		{
			detailsInputLayout.setRows((detailsInput.length + 1) / 2);
			detailsInputLayout.setColumns(Math.min(detailsInput.length, 2));
			detailsInputPanel.setLayout(detailsInputLayout);
		}
		for (int i = 0; i < detailsInput.length; i++)
		{
			if (detailsInput[i] != BuilderComponent.DETAIL_INPUT_TEXTFIELD &&
					detailsInput[i] != BuilderComponent.DETAIL_INPUT_COMBOBOX)
				throw new IllegalArgumentException("Illegal details input " + detailsInput[i]);
			JComponent component = detailsInput[i] == BuilderComponent.DETAIL_INPUT_TEXTFIELD ?
					new TextField() : new ComboBox();
			if (detailsInput[i] == BuilderComponent.DETAIL_INPUT_COMBOBOX)
			{
				((ComboBox) component).replaceItems(clusterBuilderViewer.getSelectableDetails(element, i), false);
				((ComboBox) component).setSelectedItem(clusterBuilderViewer.getDetail(element, i));
			}
			else
				((Textable) component).setText(clusterBuilderViewer.getDetail(element, i));
			detailsInputPanel.add(component);
		}
		detailsInputPanel.revalidate();
		saveButton.setEnabled(clusterBuilderViewer.isModified() && !Strings.isEmpty(
				clusterComboBox.getSelectedItem().toString()));
	}
	/**
	 * Updates description area. Updates the button to delete the last element.
	 */
	private void updateDescription()
	{
		Collection<String> descriptions = clusterBuilderViewer.getDescription();
		StringBuffer buffer = new StringBuffer();
		for (String description : descriptions)
			buffer.append(description).append("\n");
		descriptionArea.setText(descriptions.isEmpty() ? StringConstants.get("no_explanation_label") : buffer.toString().trim());
		deleteLastElementButton.setEnabled(clusterBuilderViewer.isLastElementDeletable());
	}
	/* (non-Javadoc)
	 * @see de.fenravex.swing.RebuildableComponent#getContentPane()
	 */
	@Override
	public JComponent getContentPane()
	{
		return contentPane;
	}
	/* (non-Javadoc)
	 * @see de.fenravex.swing.RebuildableComponent#setMessenger(de.fenravex.swing.Messenger)
	 */
	@Override
	public void setMessenger(Messenger messenger)
	{
		this.messenger = messenger;
	}
	/* (non-Javadoc)
	 * @see de.fenravex.swing.RebuildableComponent#getMessenger()
	 */
	@Override
	public Messenger getMessenger()
	{
		return messenger;
	}
	/**
	 * Returns the cluster combo box.
	 *
	 * @return Component for selecting a cluster
	 */
	public ComboBox getClusterCombobox()
	{
		return clusterComboBox;
	}
	/**
	 * Returns the element combo box.
	 *
	 * @return Component for selecting a element
	 */
	public ComboBox getElementsCombobox()
	{
		return elementsComboBox;
	}
	/* (non-Javadoc)
	 * @see de.fenravex.resultmanager.component.ConfirmableComponent#getButtonPanel()
	 */
	@Override
	public ConfirmationButtonPanel getButtonPanel()
	{
		return buttonPanel;
	}
	/**
	 * Listener for <CODE>ComboBox</CODE> selection changes.
	 */
	private class ComboBoxItemListener implements ItemListener
	{
		/** Active state. If deactivated no method is called. */
		private boolean isActive = true;

		/**
		 * Creates a new combo box item listener.
		 */
		public ComboBoxItemListener()
		{
			super();
		}
		/* (non-Javadoc)
		 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
		 */
		@Override
		public void itemStateChanged(ItemEvent event)
		{
			if (!isActive || event.getStateChange() != ItemEvent.SELECTED)
				return;
			Object source = event.getSource();
			if (source == clusterComboBox)
			{
				updateCluster();
				updateDetailsInput();
			}
			if (source == elementsComboBox)
				updateDetailsInput();
		}
	}
	/**
	 * Listener to add a column to selected cluster or delete the last column.
	 */
	private class ElementActionListener implements ActionListener
	{
		/**
		 * Creates a new element action listener.
		 */
		public ElementActionListener()
		{
			super();
		}
		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent event)
		{
			Object source = event.getSource();
			if (source == addElementButton)
			{
				int[] detailsInput = clusterBuilderViewer.getDetailsInput((String) elementsComboBox.getSelectedItem());
				List<String> details = new PoolList<String>();
				for (int i = 0; i < detailsInput.length; i++)
					details.add(detailsInput[i] == BuilderComponent.DETAIL_INPUT_COMBOBOX ?
							String.valueOf(((ComboBox) detailsInputPanel.getComponent(i)).getSelectedItem()) :
								((Textable) detailsInputPanel.getComponent(i)).getText());
				try
				{
					clusterBuilderViewer.addElement((String) elementsComboBox.getSelectedItem(), details);
				}
				catch (IOException ex)
				{
					messenger.processMessage(ex.getMessage(), Messenger.ERROR_MESSAGE);
					Logger.getInstance().error(this, ex.getMessage(), ex);
				}
			}
			else if (source == deleteLastElementButton)
				try
				{
					clusterBuilderViewer.deleteLastElement();
				}
				catch (IOException ex)
				{
					messenger.processMessage(ex.getMessage(), Messenger.ERROR_MESSAGE);
					Logger.getInstance().error(this, ex.getMessage(), ex);
				}
			updateDetailsInput();
			updateDescription();
		}
	}
	/**
	 * Listener for confirmation button panel.
	 */
	private class ConfirmationButtonActionListener extends ConfirmationButtonPanel.ButtonActionListener
	{
		/**
		 * Creates a new confirmation button panel listener.
		 *
		 * @param owner Owner of panel to listen to
		 */
		protected ConfirmationButtonActionListener(RebuildableComponent owner)
		{
			super(owner);
		}
		/* (non-Javadoc)
		 * @see de.fenravex.resultmanager.component.ConfirmationButtonPanel.ButtonActionListener#performAction(javax.swing.JButton)
		 */
		@Override
		protected void performAction(JButton button) throws Exception
		{
			if (button == saveButton)
			{
				clusterBuilderViewer.createCluster();
				messenger.processMessage(clusterBuilderViewer.getSelectedCluster() + " " + StringConstants.get("successfully_saved"), Messenger.INFORMATION_MESSAGE);
			}
			else
			{
				String removeCluster = clusterBuilderViewer.getSelectedCluster();
				if (messenger.processQuestionMessage(StringConstants.get("question_message_delete", removeCluster), Messenger.WARNING_MESSAGE))
				{
					clusterBuilderViewer.removeCluster();
					messenger.processMessage(removeCluster + " " + StringConstants.get("successfully_removed"), Messenger.INFORMATION_MESSAGE);
				}
			}
		}
	}
}
