package de.fenravex.resultmanager.component;

import de.fenravex.swing.Buttons;
import de.fenravex.swing.ComboBox;
import de.fenravex.swing.DefaultMessenger;
import de.fenravex.swing.LabelButton;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.util.Logger;
import de.fenravex.util.Strings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The <code>PrintPreviewComponent</code> displays a print preview and receives
 * settings from the user to customize printing.
 * <br>The component has three main parts. The first part, or top-most part is
 * the control panel, controlling the preview generation and orientation on
 * screen.
 * <br>The main area is the print preview.
 * <br>The last part is the button panel to proceed or cancel the printing.
 * @see Viewer this interface to implement for preview generation and printing
 */
public class PrintPreviewComponent implements RebuildableComponent, NavigationPanel.PageListener {

	/**
	 * This interface defines a <code>Viewer</code> which renders pages for the
	 * preview of a <code>PrintPreviewComponent</code> and prints them.
	 * <br>Methods like <code>getPageWidth()</code> and <code>getPageHeight()</code> return
	 * the page size.
	 * <br>Methods like <code>getUpperLeftX()</code>, <code>getUpperLeftY()</code>,
	 * <code>getImageableWidth()</code> and <code>getImageableHeight()</code> define the
	 * printable area.
	 * <br>The method <code>getPrintItems(int)</code> and the other print item methods are
	 * used to let the user choose what is printed.
	 */
	public interface Viewer extends ComponentViewer {

		/**
		 * Returns the <code>PageCount</code>.
		 * @return
		 * 		the <code>PageCount</code>
		 */
		int getPageCount();

		/**
		 * Returns the <code>currentPage</code>.
		 * @return
		 * 		the current <code>currentPage</code>
		 */
		int getCurrentPage();

		/**
		 * Sets this <code>currentPage</code>.
		 * @param currentPage
		 * 		the new <code>currentPage</code>
		 */
		void setCurrentPage(int currentPage);

		/**
		 * Returns the <code>PageWidth</code>.
		 * @return
		 * 		the <code>PageWidth</code>
		 */
		double getPageWidth();

		/**
		 * Returns the <code>PageHeight</code>.
		 * @return
		 * 		the <code>PageHeight</code>
		 */
		double getPageHeight();

		/**
		 * Returns the <code>UpperLeftX</code>.
		 * @return
		 * 		the <code>UpperLeftX</code>
		 */
		double getUpperLeftX();

		/**
		 * Returns the <code>UpperLeftY</code>.
		 * @return
		 * 		the <code>UpperLeftY</code>
		 */
		double getUpperLeftY();

		/**
		 * Returns the <code>ImageableWidth</code>.
		 * @return
		 * 		the <code>ImageableWidth</code>
		 */
		double getImageableWidth();

		/**
		 * Returns the <code>ImageableHeight</code>.
		 * @return
		 * 		the <code>ImageableHeight</code>
		 */
		double getImageableHeight();

		/**
		 * Performs the print contribution of a page to the <code>Graphics</code> surface.
		 * @param graphics
		 * 		the surface on which to print this printable
		 * @param pageIndex
		 * 		the index of the page
		 * @throws Exception
		 * 		if any input/output exception or printing problem occur
		 */
		void print(Graphics graphics, int pageIndex) throws Exception;

		/**
		 * Performs the final printing out of the document.
		 * @throws Exception
		 * 		if any input/output exception or printing problem occur
		 */
		void print() throws Exception;

		/**
		 * Returns the amount of possible print items, i.e. categories, which
		 * may or may not be printed.
		 * @return
		 * 		the amount of possible print items to display
		 * @see #getPrintItems(int)
		 */
		int getPrintCount();

		/**
		 * Returns the label for the print items, e.g. <i>'Numbered figures'</i>.
		 * @param index
		 * 		the current print item index
		 * @return
		 * 		the label for the print items
		 */
		String getPrintLabel(int index);

		/**
		 * Checks whether several items of the specified print index may be selected
		 * at once.
		 * <br>Note that this property decides whether a check box is displayed for each
		 * item or a single check box with a combo box to choose one item.
		 * @param index
		 * 		the current print item index
		 * @return
		 * 		<code>true</code> if several items may be selected,
		 * 		<code>false</code> if only one item may be selected
		 */
		boolean isMultiSelectable(int index);

		/**
		 * Returns a collection of arbitrary string items representing the print items to
		 * choose from.
		 * @param index
		 * 		the current print item index
		 * @return
		 * 		collection of arbitrary string items representing the print items to
		 * 		choose from
		 */
		Collection<String> getPrintItems(int index);

		/**
		 * Checks whether the specified print <code>item</code> is printed, i.e.
		 * for print elements with multiple selectable items the result
		 * might for example be <code>true</code> for <i>'Figure 1'</i>,<code>true</code> for
		 * <i>'Figure 2'</i> and <code>false</code> for <i>'Figure 3'</i>.
		 * @param index
		 * 		the current print item index
		 * @param item
		 * 		the item to check
		 * @return
		 * 		whether the specified print <code>item</code> is printed.
		 *
		 * @see #getPrintItems(int)
		 */
		boolean isPrint(int index, String item);

		/**
		 * Sets the print status for the specified print <code>item</code>.
		 * @param index
		 * 		the current print item index
		 * @param item
		 * 		the item to set the print status
		 * @param print
		 * 		<code>true</code> if the item shall be printed, else <code>false</code>
		 */
		void setPrint(int index, String item, boolean print);
	}

	/**
	 * The constant describing the formatter for the zoom.
	 */
	private static final DecimalFormat ZOOM_FORMATTER = new DecimalFormat("#0%");
	/**
	 * The constant describing the maximum zoom factor.
	 */
	public static final double ZOOM_MAX = 2.0;
	/**
	 * The constant describing the minimum zoom factor.
	 */
	public static final double ZOOM_MIN = 0.2;

	/**
	 * Used by the close button. It can be replaced through setMessenger.
	 */
	private Messenger messenger = DefaultMessenger.getInstance();

	private Viewer printPreviewViewer;

	private JPanel contentPane;
	private PreviewPanel previewPanel;

	private ComboBox zoomComboBox;
	private NavigationPanel navigationPanel;

	private JPanel printControlPanel;

	private ConfirmationButtonPanel buttonPanel;

	/**
	 * Standard constructor.
	 * @param printPreviewViewer
	 * 		the viewer for print preview
	 */
	public PrintPreviewComponent(Viewer printPreviewViewer) {

		this.printPreviewViewer = printPreviewViewer;

		initializeContent();
	}

	/**
	 * Sets the <code>PrintPreviewViewer</code> and rebuilds this component.
	 * @param printPreviewViewer
	 * 		the new <code>PrintPreviewViewer</code> for this component
	 */
	public void setPrintPreviewViewer(Viewer printPreviewViewer) {

		this.printPreviewViewer = printPreviewViewer;

		// The print controls depend on the viewer's print items, so the panel is rebuilt and put
		// back at SOUTH of the same parent. Revalidate is needed for the layout to pick up the new
		// panel.
		Container parent = printControlPanel.getParent();
		parent.remove(printControlPanel);
		printControlPanel = createPrintControlPanel();
		parent.add(printControlPanel, BorderLayout.SOUTH);
		parent.revalidate();
		parent.repaint();

		// Syncs the navigation panel's page list and current page with the new viewer.
		rebuild();
	}

	/**
	 * Returns the <code>PrintPreviewViewer</code> of this instance.
	 * @return
	 * 		the <code>PrintPreviewViewer</code> of this instance
	 */
	public Viewer getPrintPreviewViewer() {

		return printPreviewViewer;
	}

	/**
	 * Initialize the content of this print preview panel.
	 */
	private void initializeContent() {

		contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout());

		JPanel ctrSubPanel = new JPanel();
		ctrSubPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		ctrSubPanel.setBorder(BorderFactory.createEtchedBorder());

		zoomComboBox = new ComboBox(new String[] {"50%", "100%", "150%", "200%"});

		zoomComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {

					double zoomValue = Strings.extractNumber(
						(String)PrintPreviewComponent.this.zoomComboBox.getSelectedItem());

					// The number is read from the entry, which may be typed because the box is
					// editable, and divided by 100. For example, "150%" gives 1.5. setZoom clamps
					// the factor and writes the formatted value back, so "300%" shows as "200%".
					PrintPreviewComponent.this.setZoom(zoomValue / 100);

					PrintPreviewComponent.this.zoomComboBox.
						dispatchEvent(
							new FocusEvent(PrintPreviewComponent.this.zoomComboBox,
								FocusEvent.FOCUS_LOST));
				}
			}
		});
		zoomComboBox.setEditable(true);

		ctrSubPanel.add(zoomComboBox);
		ctrSubPanel.add(new JLabel(Icons.get("tool_separator")));

		navigationPanel = new NavigationPanel();
		navigationPanel.addPageListener(this);

		ctrSubPanel.add(navigationPanel);
		ctrSubPanel.add(new JLabel(Icons.get("tool_separator")));

		LabelButton fitWidthButton = new LabelButton(Icons.get("tool_fithorizontal"));
		fitWidthButton.setToolTipText(StringConstants.get("fithorizontal"));
		fitWidthButton.blowBorder(2);

		ctrSubPanel.add(fitWidthButton);

		LabelButton fitHeightButton = new LabelButton(Icons.get("tool_fitvertical"));
		fitHeightButton.setToolTipText(StringConstants.get("fitvertical"));
		fitHeightButton.blowBorder(2);

		ctrSubPanel.add(fitHeightButton);

		controlPanel.add(ctrSubPanel, BorderLayout.NORTH);

		printControlPanel = createPrintControlPanel();
		controlPanel.add(printControlPanel, BorderLayout.SOUTH);

		contentPane.add(controlPanel, BorderLayout.NORTH);

		previewPanel = new PreviewPanel();

		final JScrollPane previewPanelScrollPane = new JScrollPane(
			previewPanel,
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		final int horScrollBarHeight = previewPanelScrollPane.getHorizontalScrollBar().
			getSize().height;
		final int verScrollBarWidth = previewPanelScrollPane.getVerticalScrollBar().
			getSize().width;

		// Must come after previewPanel exists because getZoom reads it. The initial 0.5 shows as
		// "50%".
		zoomComboBox.setSelectedItem(ZOOM_FORMATTER.format(getZoom()));

		fitWidthButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {

				double maxWidth = printPreviewViewer.getPageWidth();

				// This is the inverse of PreviewPanel's preferred width, so the scaled page plus
				// margin and shadow fills the viewport. For example, a 620 viewport, 20 scroll bar
				// and 595 page give 600 / 615 ≈ 0.976, shown as "98%". setZoom then clamps the
				// result.
				double zoomWidth = (
					previewPanelScrollPane.getViewport().getSize().width - verScrollBarWidth) /
						(maxWidth
							+ previewPanel.margin
							+ previewPanel.shadow);

				setZoom(zoomWidth);
			}
		});

		fitHeightButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {

				double maxHeight = printPreviewViewer.getPageHeight();

				// Same as fit width, but using the height and the horizontal scroll bar.
				double zoomHeight = (
					previewPanelScrollPane.getViewport().getSize().height - horScrollBarHeight) /
						(maxHeight
							+ previewPanel.margin
							+ previewPanel.shadow);

				setZoom(zoomHeight);
			}
		});

		contentPane.add(previewPanelScrollPane, BorderLayout.CENTER);

		buttonPanel = new ConfirmationButtonPanel();

		buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER).
			setText(ConfirmationButtonPanel.PRINT_BUTTON);
		buttonPanel.createButton(ConfirmationButtonPanel.CLOSE_CHARACTER).
			setText(ConfirmationButtonPanel.CLOSE_BUTTON);

		// Called after both buttons are created so that both get the same width.
		Buttons.equalizeWidths(buttonPanel.getButtons());

		buttonPanel.setButtonActionListener(new ConfirmationButtonActionListener(this));

		contentPane.add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Creates the panel with the controls for choosing the print items.
	 * @return
	 * 		the print control panel
	 */
	private JPanel createPrintControlPanel() {

		JPanel prntCtrlPanel = new JPanel();
		prntCtrlPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		// Categories with null or empty items get no controls, no label and no separator.
		for (
			int i = 0;
			i < printPreviewViewer.getPrintCount();
			i++) {

			final int index = i;

			final Collection<String> items = printPreviewViewer.getPrintItems(index);

			if (items != null && !items.isEmpty()) {

				// A separator is added only between groups, never before the first one.
				if (prntCtrlPanel.getComponentCount() > 0) {
					prntCtrlPanel.add(new JLabel(Icons.get("tool_separator")));
				}

				String label = printPreviewViewer.getPrintLabel(index);

				if (!printPreviewViewer.isMultiSelectable(index)) {

					final ComboBox comboBox = new ComboBox(items.toArray());

					boolean isSelected = false;

					// The first printed item becomes the selection. The check box is ticked only
					// if some item is printed, and the combo box is enabled only in that case.
					for (String item : items) {
						if (printPreviewViewer.isPrint(index, item)) {
							// This selection is made before the item listener is added, so it does
							// not call setPrint or rebuild.
							comboBox.setSelectedItem(item);
							isSelected = true;
							break;
						}
					}

					final JCheckBox checkBox =
						new JCheckBox(label, isSelected);

					comboBox.setEnabled(isSelected);

					checkBox.addItemListener(new ItemListener(){
						public void itemStateChanged(ItemEvent event) {

							// Ticking marks only the combo box's current item as printed.
							// Unticking clears every item of the category.
							comboBox.setEnabled(event.getStateChange() == ItemEvent.SELECTED);

							if (comboBox.isEnabled()) {
								printPreviewViewer.setPrint(
									index, (String)comboBox.getSelectedItem(), true);
							}
							else {
								for (String item : items) {
									printPreviewViewer.setPrint(index, item, false);
								}
							}

							PrintPreviewComponent.this.rebuild();
						}
					});

					// A change of choice fires DESELECTED for the old item and SELECTED for the
					// new one, so the old item is set to not printed and the new one to printed.
					comboBox.addItemListener(new ItemListener(){
						public void itemStateChanged(ItemEvent event) {
							printPreviewViewer.setPrint(
								index,
								(String)event.getItem(),
								event.getStateChange() == ItemEvent.SELECTED);

							PrintPreviewComponent.this.rebuild();
						}
					});

					prntCtrlPanel.add(checkBox);
					prntCtrlPanel.add(comboBox);
				}
				else {
					// A null label adds no heading for multi-selectable items.
					if (label != null) {
						prntCtrlPanel.add(new JLabel(label));
					}

					for (String item : items) {

						// The item string is both the check box text and the key passed to
						// setPrint.
						final JCheckBox checkBox = new JCheckBox(item);
						// Set before the listener is attached, so the initial state does not call
						// setPrint or rebuild.
						checkBox.setSelected(printPreviewViewer.isPrint(index, item));
						checkBox.addItemListener(new ItemListener(){
							public void itemStateChanged(ItemEvent event) {

								printPreviewViewer.setPrint(
									index,
									checkBox.getText(),
									event.getStateChange() == ItemEvent.SELECTED);

								PrintPreviewComponent.this.rebuild();
							}
						});

						prntCtrlPanel.add(checkBox);
					}
				}
			}
		}

		// The border is added only when there are controls, so an empty panel shows no etched
		// frame.
		if (prntCtrlPanel.getComponentCount() > 0) {
			prntCtrlPanel.setBorder(BorderFactory.createEtchedBorder());
		}

		return prntCtrlPanel;
	}

	/**
	 * @see NavigationPanel.PageListener#setCurrentPage(int)
	 */
	public void setCurrentPage(int currentPage) {

		// NavigationPanel notifies this method on every setCurrentPage, including from rebuild.
		// The check avoids repainting when the page is unchanged. The value is forwarded unchecked
		// and can be -1 when there are no pages.
		if (printPreviewViewer.getCurrentPage() != currentPage) {

			printPreviewViewer.setCurrentPage(currentPage);

			previewPanel.revalidate();
			previewPanel.repaint();
		}
	}

	/**
	 * @see RebuildableComponent#rebuild()
	 */
	public void rebuild() {

		int pageCount = printPreviewViewer.getPageCount();
		// Must come first so that the combo box has the items for the selection below. Zero pages
		// gives -1, which leaves the list empty.
		navigationPanel.setMaximumPage(pageCount - 1);

		navigationPanel.setCurrentPage(
			pageCount == 0 ? 0 : printPreviewViewer.getCurrentPage() % pageCount);

		previewPanel.repaint();
	}

	/**
	 * @see RebuildableComponent#getContentPane()
	 */
	public JComponent getContentPane() {

		return contentPane;
	}

	/**
	 * Returns the <code>ConfirmationButtonPanel</code>.
	 * @return
	 * 		the <code>ConfirmationButtonPanel</code>
	 */
	public ConfirmationButtonPanel getButtonPanel() {

		return buttonPanel;
	}

	/**
	 * Returns the current <code>Zoom</code> factor of this panel.
	 * @return
	 * 		the current <code>Zoom</code> factor of this panel
	 * @see #setZoom(double)
	 * @see #ZOOM_MIN
	 * @see #ZOOM_MAX
	 */
	public double getZoom() {

		return previewPanel.zoom;
	}

	/**
	 * Sets the <code>Zoom</code> of this panel in preview and
	 * revalidates it.
	 * @param zoom
	 * 		the new <code>Zoom</code> factor of this panel
	 */
	public void setZoom(double zoom) {

		// The factor is clamped to 0.2–2.0, so for example 3.0 becomes 2.0.
		zoom = Math.min(Math.max(zoom, ZOOM_MIN), ZOOM_MAX);

		// The "#0%" format multiplies by 100, so 0.976 is shown as "98%".
		zoomComboBox.setSelectedItem(ZOOM_FORMATTER.format(zoom));

		previewPanel.zoom = zoom;
		previewPanel.revalidate();
		previewPanel.repaint();
	}

	/**
	 * @see de.fenravex.swing.Messenger
	 */
	public void setMessenger(Messenger messenger) {

		this.messenger = messenger;
	}

	/**
	 * @see de.fenravex.swing.Messenger
	 */
	public Messenger getMessenger() {

		return messenger;
	}

	/**
	 * A component, which is responsible for rendering the actual print preview.
	 * <br>It renders the current page of the <code>Viewer</code> according to its zoom
	 * factor.
	 * <br>If <code>Zoom</code> is bigger than the preview area, then the content component
	 * will display scroll bars.
	 */
	private class PreviewPanel extends JComponent {

		private double zoom = 0.5;

		/**
		 * Margin and shadow are in page units and are scaled by zoom along with the page.
		 */
		private int margin = 10;
		private int shadow = 10;

		/**
		 * These objects are reused for every paint and size query. getPreferredSize always returns
		 * the same Dimension instance.
		 */
		private Rectangle intersection = new Rectangle();

		private Dimension dimension = new Dimension();

		/**
		 * @see JComponent#getPreferredSize()
		 */
		public Dimension getPreferredSize() {

			double maxWidth = printPreviewViewer.getPageWidth();
			double maxHeight = printPreviewViewer.getPageHeight();

			// For example, a 595 × 842 page at zoom 0.5 gives (615 × 0.5, 862 × 0.5), truncated to
			// 307 × 431.
			dimension.width = (int)((maxWidth + margin + shadow) * zoom);
			dimension.height = (int)((maxHeight + margin + shadow) * zoom);

			return dimension;
		}

		/**
		 * @see JComponent#paintComponent(Graphics)
		 */
		protected void paintComponent(Graphics g) {

			super.paintComponent(g);

			int maxWidth = (int)printPreviewViewer.getPageWidth();
			int maxHeight = (int)printPreviewViewer.getPageHeight();

			intersection.x = (int)printPreviewViewer.getUpperLeftX();
			intersection.y = (int)printPreviewViewer.getUpperLeftY();
			intersection.width = (int)printPreviewViewer.getImageableWidth();
			intersection.height = (int)printPreviewViewer.getImageableHeight();

			Graphics2D g2d = (Graphics2D)g;

			// Scaling comes before translating, so the margin is also scaled by zoom.
			g2d.scale(zoom, zoom);
			g2d.translate(margin, margin);

			// The two strips form an L-shaped shadow offset by shadow units along the right and
			// bottom edges. The white page is painted over them afterwards.
			g2d.setPaint(Color.black);
			g2d.fillRect(maxWidth, shadow, shadow, maxHeight);
			g2d.fillRect(shadow, maxHeight, maxWidth - shadow, shadow);

			g2d.setPaint(Color.white);
			g2d.fillRect(0, 0, maxWidth, maxHeight);

			g2d.setPaint(Color.lightGray);
			// The guide lines are drawn one unit outside the imageable area so that the content
			// does not cover them.
			g2d.drawLine(0, intersection.y - 1, maxWidth, intersection.y - 1);
			g2d.drawLine(
				0, intersection.y + intersection.height + 1, maxWidth,
				intersection.y + intersection.height + 1);
			g2d.drawLine(intersection.x - 1, 0, intersection.x - 1, maxHeight);
			g2d.drawLine(
				intersection.x + intersection.width + 1, 0,intersection.x + intersection.width + 1,
				maxHeight);

			try {
				// The viewer's drawing is limited to the imageable area within the current clip.
				g2d.setClip(g2d.getClipBounds().intersection(intersection));

				g2d.setPaint(Color.black);
				printPreviewViewer.print(g2d, printPreviewViewer.getCurrentPage());
			}
			catch (Exception ex) {
				// A failing viewer is only logged, so the page background and guide lines still
				// appear.
				Logger.getInstance().error(this, ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Class for encapsulating the action of the print/close buttons.
	 * <br>Printing is delegated to the <code>Viewer</code>, closing to the
	 * <code>Messenger</code>.
	 */
	private class ConfirmationButtonActionListener
	extends ConfirmationButtonPanel.ButtonActionListener {

		/**
		 * @see ConfirmationButtonPanel.ButtonActionListener#
		 * ButtonActionListener(RebuildableComponent)
		 */
		protected ConfirmationButtonActionListener(RebuildableComponent owner) {

			super(owner);
		}

		/**
		 * @see ConfirmationButtonPanel.ButtonActionListener#performAction(JButton)
		 */
		protected void performAction(JButton button)
		throws Exception {

			printPreviewViewer.print();
		}

		/**
		 * @see ConfirmationButtonPanel.ButtonActionListener#performClose(ActionEvent)
		 */
		protected void performClose(ActionEvent actionEvent) {

			messenger.performClosing();
		}
	}
}
