package de.fenravex.util;

/**
 * Something that shows the progress of a long running task.
 */
public interface Progressable {

  /**
   * A progressable that ignores every progress.
   */
  public static final Progressable
    Dummy = new Progressable(){
      public int getMinimum(){ return 0; }
      public int getMaximum(){ return 0; }
      public int getValue(){ return 0; }
      public void setMinimum(int minimum){}
      public void setMaximum(int maximum){}
      public void setValue(int value){}
    };

  public int getMinimum();

  public int getMaximum();

  public int getValue();

  public void setMinimum(int minimum);

  public void setMaximum(int maximum);

  public void setValue(int value);

}
