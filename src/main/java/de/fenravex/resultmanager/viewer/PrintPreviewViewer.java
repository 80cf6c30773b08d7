/*
 * Adapts a java.awt.print.Pageable to the print preview component. The component reads the page
 * count and the current page's geometry from it, has single pages drawn onto a Graphics, and can
 * send the whole document to a printer. The pageable is supplied after construction through
 * setPageable. Until then every query returns zero and both print methods do nothing. The viewer
 * serves as its own single component viewer, and it answers the print-selection part of the
 * interface with empty defaults.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.PrintPreviewComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Hierarchy;

import java.awt.Graphics;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Collection;
import java.util.Collections;

public class PrintPreviewViewer<T extends Pageable> extends AbstractViewer
	implements PrintPreviewComponent.Viewer {

	/**
	 * Page index that every geometry getter passes to getPageFormat. It is not checked against
	 * getPageCount, so an out-of-range value goes straight to the Pageable.
	 */
	private int currentPage;

	private T pageable;
	
	protected PrintPreviewViewer(AbstractViewer source) {
		super(source);
	}
	
	protected PrintPreviewViewer(AbstractViewer source, Hierarchy.Position stripTo) {
		super(source, stripTo);
	}
	
	public void setPageable(T pageable) {
		this.pageable = pageable;
	}

	public T getPageable() {
		return pageable;
	}

	@Override
	protected Collection<ComponentViewer> createComponentViewers() {
		return Collections.<ComponentViewer>singleton(this);
	}

	@Override
	public String getTitle() {
		return StringConstants.get("print_preview_title");
	}

	@Override
	public int getPageCount() {
		return pageable == null ? 0 : pageable.getNumberOfPages();
	}

	@Override
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public double getPageWidth() {
		return pageable == null ? 0 : pageable.getPageFormat(currentPage)
			.getWidth();
	}

	@Override
	public double getPageHeight() {
		return pageable == null ? 0 : pageable.getPageFormat(currentPage)
			.getHeight();
	}

	/**
	 * The upper-left corner is the origin of the imageable area, so the margins are the page size
	 * minus the imageable width or height.
	 */
	@Override
	public double getUpperLeftX() {
		return pageable == null ? 0 : pageable.getPageFormat(currentPage)
			.getImageableX();
	}

	@Override
	public double getUpperLeftY() {
		return pageable == null ? 0 : pageable.getPageFormat(currentPage)
			.getImageableY();
	}

	@Override
	public double getImageableWidth() {
		return pageable == null ? 0 : pageable.getPageFormat(currentPage)
			.getImageableWidth();
	}

	@Override
	public double getImageableHeight() {
		return pageable == null ? 0 : pageable.getPageFormat(currentPage)
			.getImageableHeight();
	}

	/**
	 * Draws the requested page rather than currentPage, using that page's own format. The status
	 * code returned by the Printable is ignored.
	 */
	@Override
	public void print(Graphics graphics, int page) throws PrinterException {
		if (pageable != null) {
			pageable.getPrintable(page)
				.print(graphics, pageable.getPageFormat(page), page);
		}
	}

	/**
	 * Opens the platform print dialog, and a cancelled dialog prints nothing. PrinterExceptions
	 * from the job propagate to the caller.
	 */
	@Override
	public void print() throws PrinterException {
		if (pageable == null) {
			return;
		}
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPageable(pageable);
		if (job.printDialog()) {
			job.print();
		}
	}

	/**
	 * No print options are offered: zero items, null item lists and labels, and nothing
	 * selectable.
	 */
	@Override
	public int getPrintCount() {
		return 0;
	}

	@Override
	public Collection<String> getPrintItems(int level) {
		return null;
	}

	@Override
	public String getPrintLabel(int level) {
		return null;
	}

	@Override
	public boolean isMultiSelectable(int level) {
		return false;
	}

	@Override
	public boolean isPrint(int level, String item) {
		return false;
	}

	@Override
	public void setPrint(int level, String item, boolean value) {

	}
}
