/*
 * Lets the user build and edit a DateFormat through the generic builder viewer, with two elements,
 * the input pattern and the output pattern, each edited through one detail entry. When the parent
 * is at contest level, the championship's configured date format is preselected if the builder
 * offers it. addElement writes an entered pattern into the accessible format and getDetail reads
 * it back. getDescription shows the example output of both patterns plus a help text, and
 * updateCluster copies both patterns from a modified format onto an existing one.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.DateFormat;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.util.Logger;
import de.fenravex.util.Nameable;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Date format builder viewer.
 */
public class DateFormatBuilderViewer extends AbstractBuilderViewer<DateFormat> {

  private static final String TITLE = StringConstants.get("create_date_format");
  private static final String PATTERN = StringConstants.get("pattern");
  private static final String INPUT_LABEL = StringConstants.get("input");
  private static final String OUTPUT_LABEL = StringConstants.get("output");
  private static final String DATE_FORMAT_HELP = StringConstants.get("date_format_help");
  /**
   * Index 0 is the input pattern; getDetail and addElement compare against it and treat any other
   * element as the output pattern.
   */
  private static final List<String> ELEMENTS = Arrays.asList(StringConstants.get("input"), StringConstants.get("output"));
  /**
   * Each element takes a single detail input at index 0; getDetailsInput returns a copy, so a
   * caller that changes the returned array leaves this constant unchanged.
   */
  private static final int[] DETAIL_INPUTS = new int[]{0};

  /**
   * Creates a new instance of DateFormatBuilderViewer.
   */
  public DateFormatBuilderViewer() {
  }

  /**
   * Constructor of DateFormatBuilderViewer.
   *
   * @param parent parent viewer
   */
  public DateFormatBuilderViewer(AbstractViewer parent) {
    super(parent);
    if (parent.has(Hierarchy.Position.contest)) {
      try {
        Nameable dateFormat = parent.getChampionship().getLookConfig().getDateFormat();
        // A name is only preselected if it is one of the selectable clusters; a missing or unknown
        // date format leaves the selection untouched.
        if (dateFormat != null && getSelectableClusters().contains(dateFormat.getName())) {
          setSelectedCluster(dateFormat.getName());
        }
      } catch (Exception ex) {
        // Any failure while reading the championship's look configuration is logged, and the
        // constructor still completes without a preselection.
        Logger.getInstance().error(this, "Cannot initialize date format builder viewer", ex);
      }
    }
  }

  @Override
  public Class<DateFormat> getAccessibleClass() {
    return DateFormat.class;
  }

  /**
   * Update the existing date format by the modified one.
   *
   * @param modified modified date format
   * @param existing existing date format
   */
  @Override
  protected void updateCluster(DateFormat modified, DateFormat existing) {
    existing.setInputPattern(modified.getInputPattern());
    existing.setOutputPattern(modified.getOutputPattern());
  }

  @Override
  public String getTitle() {
    return TITLE;
  }

  @Override
  public String getElementName() {
    return PATTERN;
  }

  @Override
  public Collection<String> getSelectableElements() {
    return ELEMENTS;
  }

  @Override
  public int[] getDetailsInput(String element) {
    int[] detailInputs = new int[DETAIL_INPUTS.length];
    System.arraycopy(DETAIL_INPUTS, 0, detailInputs, 0, DETAIL_INPUTS.length);
    return detailInputs;
  }

  @Override
  public Collection<String> getSelectableDetails(String element, int detailInputIndex) {
    return Collections.emptySet();
  }

  @Override
  public String getDetail(String element, int detailInputIndex) {
    DateFormat currentDateFormat = getAccessible();
    // Any element other than the input label returns the output pattern.
    if (element.equals(ELEMENTS.get(0))) {
      return currentDateFormat.getInputPattern();
    }
    return currentDateFormat.getOutputPattern();
  }

  /**
   * Patterns are replaced rather than removed, which is why deletion is reported as impossible and
   * deleteLastElement does nothing.
   */
  @Override
  public boolean isLastElementDeletable() {
    return false;
  }

  @Override
  public void deleteLastElement() {
  }

  @Override
  public Collection<String> getDescription() {
    DateFormat currentDateFormat = getAccessible();
    return Arrays.asList(
            INPUT_LABEL + ": " + currentDateFormat.getInputExample(),
            OUTPUT_LABEL + ": " + currentDateFormat.getOutputExample(),
            DATE_FORMAT_HELP);
  }

  @Override
  public void addElement(String element, List<String> details) throws IOException {
    try {
      DateFormat currentDateFormat = getAccessible();
      if (element.equals(ELEMENTS.get(0))) {
        // Only the first detail is used; the elements never take more than one.
        currentDateFormat.setInputPattern(details.get(0));
      } else {
        currentDateFormat.setOutputPattern(details.get(0));
      }
    } catch (IllegalArgumentException ex) {
      // An IllegalArgumentException raised while setting a pattern is rethrown as an IOException
      // that keeps only its message, matching the method's declared exception.
      throw new IOException(ex.getMessage());
    }
  }

}
