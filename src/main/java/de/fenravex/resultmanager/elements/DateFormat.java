package de.fenravex.resultmanager.elements;

import de.fenravex.util.Strings;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Represents a format for string dates. A given date can either
 * be in the input format or in the output format; formatting
 * always uses the output format.
 */
public class DateFormat 
  implements 
    PersistenceAccess.Accessible {

  static final long serialVersionUID = 1192273498333096477l;

  /** Example Date */
  private static final Date EXAMPLE_DATE;
  
  /** Default format pattern */
  private static final String DEFAULT_PATTERN;
  
  static {
    // GregorianCalendar counts months from 0, so this is 1 April 1987 at midnight in the default
    // time zone. The block must stay above DEFAULT_FORMAT: static initializers run in textual
    // order, and that constructor reads DEFAULT_PATTERN.
    EXAMPLE_DATE = new GregorianCalendar( 1987, 3, 1 ).getTime();
    // The pattern comes from a default-locale SimpleDateFormat, so it depends on the JVM locale.
    DEFAULT_PATTERN = new SimpleDateFormat().toPattern();
  }
  
  /** Default format used for this situation. */
  public static final DateFormat DEFAULT_FORMAT = new DateFormat();
  
  private String name;
  private String id = PersistenceAccess.ID.generateID( this );
  private String inputPattern;
  private String outputPattern;
  /**
   * Formats, modified flag and access are transient. After deserialization the formats are rebuilt
   * lazily from the patterns, the flag is false, and save fails until setPersistenceAccess is
   * called.
   */
  private transient SimpleDateFormat inputFormat;
  private transient SimpleDateFormat outputFormat;
  private transient boolean isModified;
  private transient PersistenceAccess access;

  public DateFormat() {
    this( null );
  }
  public DateFormat( String inputPattern, String outputPattern ) {
    this( null, inputPattern, outputPattern );
  }
  
  /**
   * Initializes a date format with the given name. Uses
   * {@link #DEFAULT_PATTERN} for input and output patterns.
   * @param name human readable name
   */
  public DateFormat( String name ) {
    this.name = Strings.preventNull( name );
    inputPattern = DEFAULT_PATTERN;
    outputPattern = DEFAULT_PATTERN;
    // A new format counts as modified, so the first save writes it.
    isModified = true;
  }
  
  /**
   * Initializes a date format with the given input and output 
   * pattern.
   * @param name human readable name
   * @param inputPattern pattern used for parsing
   * @param outputPattern pattern used for formatting
   */
  public DateFormat( String name, String inputPattern, String outputPattern ) {
    this( name );
  	setInputPattern( inputPattern );
  	setOutputPattern( outputPattern );
  }
  
  /**
   * Tests, whether an input date string is parseable.
   * @return true if parsable, false otherwise
   */
  public boolean isParsable( String dateString ) {
    return parse( dateString ) != null;
  }
  
  /**
   * Converts string date into date object.
   * @param dateString string date
   * @return date within the given pattern, null if not parseable.
   * @see #isParsable(String)
   */
  public synchronized Date parse( String dateString ) {
    // The input pattern is tried first, then the output pattern from index 0. Parsing need not
    // consume the whole string, so trailing text after a valid date is ignored.
    ParsePosition position = new ParsePosition( 0 );
    
    Date result = getInputFormat().parse( dateString, position );
    if (result != null)
      return result;
    else
      position.setIndex(0);
    
    return getOutputFormat().parse( dateString, position );
  }
  
  /**
   * Creates a string in the common format for the given date.
   * @param date date to format
   * @return formatted date string
   */
  public String format( Date date ) {
  	return getOutputFormat().format( date );
  }
  
  /**
   * Parses a date in input or output format and converts it to human
   * readable date.
   * @param dateString string date
   * @return formatted date or empty string if not parseable 
   */
  public String parseAndFormat( String dateString ) {
    Date date = parse( dateString );
    if (date == null)
      return "";
    else
      return format( date );
  }
  
  /**
   * A name to identify this format
   */
  public String getName() {
    return name;
  }
  
  /**
   * Changes the name
   */
  public void setName( String name ) {
    name = Strings.preventNull( name );
    // An unchanged name leaves the modified flag untouched.
    if (name.equals( getName() ))
      return;
    this.name = name;
    isModified = true;
  }
  
  /**
   * Returns the pattern used for parsing input dates.
   */
  public String getInputPattern() {
    return inputPattern;
  }
  
  private synchronized SimpleDateFormat getInputFormat() {
    // The format is created lazily, and the stored pattern is applied again if the cached one
    // differs.
    inputFormat = getFormat( inputFormat, getInputPattern() );
    return inputFormat;
  }

  /**
   * Returns the pattern used for formatting dates into the
   * readable format.
   */
  public String getOutputPattern() {
    return outputPattern;
  }
  
  private synchronized SimpleDateFormat getOutputFormat() {
    outputFormat = getFormat( outputFormat, getOutputPattern() );
    return outputFormat;
  }
  
  /**
   * A pattern is applied only when it differs from the current one, then checked by formatting
   * EXAMPLE_DATE. Any RuntimeException restores the previous pattern and is rethrown, so the
   * cached format never keeps a rejected pattern. A null pattern fails at equals.
   */
  private synchronized SimpleDateFormat getFormat( SimpleDateFormat format, String pattern ) {
    if (format == null)
      format = new SimpleDateFormat();
    
    if (!pattern.equals( format.toPattern() )) {
      String old = format.toPattern();
      try {
        format.applyPattern( pattern );
        format.format( EXAMPLE_DATE );
        isModified = true;
      } catch (RuntimeException ex) {
        format.applyPattern( old );
        throw ex;
      }
    }
    
    return format;
  }
  
  /**
   * Sets the pattern used for parsing to given date.
   */
  public void setInputPattern( String pattern ) {
  	inputFormat = getFormat( inputFormat, pattern );
  	// The pattern is stored only after getFormat accepted it, so a rejected pattern leaves the
  	// previous one in place.
  	this.inputPattern = pattern;
  }
  
  /**
   * Sets the pattern to format the date.
   */
  public void setOutputPattern( String pattern ) {
  	outputFormat = getFormat( outputFormat, pattern );
  	this.outputPattern = pattern;
  }

  /**
   * @return formatted example date using given input pattern
   */
  public String getInputExample() {
    return getInputFormat().format( EXAMPLE_DATE );
  }
  
  /**
   * @return formatted example date using given output pattern
   */
  public String getOutputExample() {
    return getOutputFormat().format( EXAMPLE_DATE );
  }
  
  /* 
   * @see de.fenravex.resultmanager.elements.PersistenceAccess.Accessible#setPersistenceAccess(de.fenravex.resultmanager.elements.PersistenceAccess)
   */
  public void setPersistenceAccess( PersistenceAccess access ) {
    this.access = access;
  }
  
  /* 
   * @see de.fenravex.resultmanager.elements.PersistenceAccess.Accessible#getID()
   */
  public String getID() {
    return id;
  }

  /* 
   * @see de.fenravex.resultmanager.elements.PersistenceAccess.Accessible#save()
   */
  public void save() throws IOException {
    if (isModified()) {
      isModified = false;
      getPersistanceAccess().save( this );
    }
  }
  
  /* 
   * @see de.fenravex.resultmanager.elements.PersistenceAccess.Accessible#remove()
   */
  public void remove() throws IOException {
    getPersistanceAccess().remove( getClass(), id );
  }
  
  /* 
   * @see de.fenravex.resultmanager.elements.PersistenceAccess.Accessible#setModified()
   */
  public void setModified() {
    isModified = true;
  }
  
  /* 
   * @see de.fenravex.resultmanager.elements.PersistenceAccess.Accessible#isModified()
   */
  public boolean isModified() {
    return isModified;
  }
  
  /*
   * @see de.fenravex.resultmanager.elements.PersistenceAccess.Accessible#hasPersistenceAccess()
   */
  public boolean hasPersistenceAccess() {
    return access != null;
  }
  
  private PersistenceAccess getPersistanceAccess() {
    if (access == null)
      throw new IllegalStateException( "No persistance access given!" );
    else
      return access;
  }
  
  /*
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals( Object obj ) {
  	if (obj == this)
      return true;
    else if ((obj == null) || (!getClass().equals( obj.getClass() )))
      return false;
    // The class must match exactly, so a subclass never equals a plain DateFormat. The ID takes no
    // part in equality.
    DateFormat other = (DateFormat) obj;
    return getName().equals( other.getName())
        && getInputFormat().equals( other.getInputFormat() )
        && getOutputFormat().equals( other.getOutputFormat() );
  }
  
  /* 
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    return getName().hashCode() + getInputFormat().hashCode() + getOutputFormat().hashCode();
  }
}
