package de.fenravex.resultmanager.component;

import de.fenravex.swing.Buttons;
import de.fenravex.swing.DefaultMessenger;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.util.Logger;
import de.fenravex.util.PoolList;
import de.fenravex.util.Strings;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Component class which contains block components and detail pane.
 */
public class DetailInformationComponent extends JPanel implements ConfirmableComponent {

	/**
	 * Delimiter separating column strings.
	 */
	public static final String DELIMITER = "\t";

	private Messenger messenger = DefaultMessenger.getInstance();
	private Viewer detailInformationViewer;
	private JPanel blocksPanel;
	/**
	 * Blocks are kept across rebuilds; entry i is always bound to block index i through its
	 * adapter.
	 */
	private List<RebuildableComponent> blocks;
	private JTextArea detailArea;
	private ConfirmationButtonPanel buttonPanel;
	private JButton okButton;
	private JButton closeButton;

	/**
	 * Creates a new detailinformation panel.
	 */
	public DetailInformationComponent(Viewer detailInformationViewer) {
		this.detailInformationViewer = detailInformationViewer;
		initializeContent();
	}

	/**
	 * Initializes gui elements.
	 */
	private void initializeContent() {
		setLayout(new BorderLayout());

		JPanel informationPanel = new JPanel();
		informationPanel.setLayout(new BoxLayout(informationPanel, BoxLayout.Y_AXIS));

		blocksPanel = new JPanel();
		blocks = new PoolList<RebuildableComponent>();
		blocksPanel.setBorder(null);
		blocksPanel.setLayout(new BoxLayout(blocksPanel, BoxLayout.Y_AXIS));
		JScrollPane blocksPane = new JScrollPane(blocksPanel);
		blocksPane.setBorder(null);
		informationPanel.add(blocksPane);

		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new GridLayout(1, 1));
		detailPanel.setBorder(BorderFactory.createTitledBorder(StringConstants.get("detail_tooltip")));
		detailArea = new JTextArea(10, 30);
		// use label font for detail area
		detailArea.setFont(new JLabel().getFont());
		detailArea.setWrapStyleWord(true);
		detailArea.setLineWrap(true);
		// Lines wrap at word boundaries, so horizontal scrolling is never needed.
		detailPanel.add(new JScrollPane(detailArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
		informationPanel.add(detailPanel);
		add(informationPanel, BorderLayout.CENTER);

		// create button panel
		buttonPanel = new ConfirmationButtonPanel();
		okButton = buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER | ConfirmationButtonPanel.CLOSE_CHARACTER);
		okButton.setText(ConfirmationButtonPanel.OK_BUTTON);
		closeButton = buttonPanel.createButton(ConfirmationButtonPanel.CLOSE_CHARACTER);
		closeButton.setText(ConfirmationButtonPanel.CLOSE_BUTTON);
		// Must follow setText, since the equalized width depends on the button labels.
		Buttons.equalizeWidths(buttonPanel.getButtons());
		buttonPanel.setButtonActionListener(new ConfirmationButtonActionListener(this));
		add(buttonPanel, BorderLayout.SOUTH);
	}

	public void rebuild() {
		try {
			// Runs first so that the counts, titles and cells read below reflect the prepared
			// state. A throw here skips the whole rebuild.
			detailInformationViewer.update();
			int blockCount = detailInformationViewer.getBlockCount();
			for (int i = 0; i < blockCount; i++) {
				RebuildableComponent block;
				// Only missing blocks are created, and each new adapter is bound permanently to
				// index i.
				if (i < blocks.size()) {
					block = blocks.get(i);
				} else {
					block = new BlockInformationComponent(new BlockViewerAdapter(i));
					blocksPanel.add(block.getContentPane());
					blocks.add(block);
				}
				block.rebuild();
				// blocks are reused between rebuilds; empty blocks are hidden
				JComponent blockContent = block.getContentPane();
				// Hides a block whose rebuild produced no child components.
				blockContent.setVisible(blockContent.getComponentCount() > 0);
				if (blockContent.isVisible()) {
					String title = detailInformationViewer.getBlockTitle(i);
					// A titled border with an empty title leaves no caption space, so 5 pixels of
					// top padding are added instead.
					blockContent.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
							BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title), BorderFactory
									.createEmptyBorder(Strings.isEmpty(title) ? 5 : 0, 10, 5, 2))));
				}
			}
			// Surplus blocks are hidden rather than removed, so they can be reused if the count
			// grows again.
			for (int i = blockCount; i < blocks.size(); i++) {
				blocks.get(i).getContentPane().setVisible(false);
			}
			detailArea.setText(detailInformationViewer.getDetails());
		} catch (Exception ex) {
			Logger.getInstance().error(this, "Error while rebuilding", ex);
			getMessenger().processMessage("Error while rebuilding: " + ex.getMessage(), Messenger.ERROR_MESSAGE);
		}
		// Runs even after a failure, since blocks may already have been added or hidden.
		revalidate();
		repaint();
	}

	public JComponent getContentPane() {
		return this;
	}

	public void setMessenger(Messenger messenger) {
		this.messenger = messenger;
	}

	public Messenger getMessenger() {
		return messenger;
	}

	public ConfirmationButtonPanel getButtonPanel() {
		return buttonPanel;
	}

	/**
	 * Adapter which forwards block calls directly to this component.
	 */
	private class BlockViewerAdapter implements BlockInformationComponent.Viewer {

		/**
		 * Fixed at creation; every call is forwarded with this block index.
		 */
		private int block;

		/**
		 * Creates a new block adapter for provided block.
		 * 
		 * @param block
		 *            index of block.
		 */
		private BlockViewerAdapter(int block) {
			this.block = block;
		}

		public int getColumnCount() {
			return detailInformationViewer.getColumnCount(block);
		}

		public String getInformation(int row, int column) {
			return detailInformationViewer.getInformation(block, row, column);
		}

		public int getRowCount() {
			return detailInformationViewer.getRowCount(block);
		}

		public String getRowHeader(int row, int column) {
			return detailInformationViewer.getRowHeader(block, row, column);
		}
	}

	/**
	 * Listener for button action events.
	 */
	private class ConfirmationButtonActionListener extends ConfirmationButtonPanel.ButtonActionListener {

		/**
		 * Creates a new button listener for provided component content.
		 * 
		 * @param content
		 *            panel which action results should be used.
		 */
		protected ConfirmationButtonActionListener(RebuildableComponent content) {
			super(content);
		}

		/**
		 * Update details in component viewer.
		 */
		protected void performAction(JButton button) throws Exception {
			// Only the detail text is written back; the block adapters forward getters only.
			detailInformationViewer.setDetails(detailArea.getText());
		}
	}

	/**
	 * Interface to control detailinformationcomponent.
	 */
	public static interface Viewer extends ComponentViewer {

		/**
		 * Callback method preceding every rebuild. All preparations should be done here. Any
		 * exception is reported via the messenger.
		 */
		void update() throws Exception;

		/**
		 * Number of blocks shown.
		 */
		int getBlockCount();

		/**
		 * Returns title for a single block. Return empty string for no title.
		 * 
		 * @param block
		 * @return title for a single block.
		 */
		String getBlockTitle(int block);

		/**
		 * Number of columns for a single block.
		 * 
		 * @param block
		 */
		int getColumnCount(int block);

		/**
		 * Number of rows for a single block.
		 * 
		 * @param block
		 *            shown block.
		 * @return number of rows shown in block.
		 */
		int getRowCount(int block);

		/**
		 * Header for given block and given cell.
		 * 
		 * @param block
		 * @param row
		 * @param column
		 * @return header of given row and column.
		 */
		String getRowHeader(int block, int row, int column);

		/**
		 * Entry of row and column in block.
		 * 
		 * @param block
		 * @param row
		 * @param column
		 * @return entry shown in row and column of block.
		 */
		String getInformation(int block, int row, int column);

		/**
		 * Detail message for component. This method returns the text which should be shown in
		 * editpanel for details.
		 */
		String getDetails();

		/**
		 * Sets details to viewer.
		 * 
		 * @param details
		 */
		void setDetails(String details);
	}
}
