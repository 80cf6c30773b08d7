package de.fenravex.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies of serializable objects.
 */
public class Copier {

  // CONSTRUCTORS

  /**
   * this class isn't meant for instantiation
   */
  private Copier(){
  } // Copier()

  // METHODS

  /**
   * Copies the given object and everything it refers to by serialization.
   *
   * @param object the object to copy.
   * @return the deep copy.
   * @throws IOException if the object isn't serializable.
   */
  public static <T> T cloneObject(T object) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(object);
    out.close();
    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    try {
      return (T)in.readObject();
    } catch (ClassNotFoundException e){
      throw new IOException(e.getMessage());
    } finally {
      in.close();
    } // try catch finally
  } // cloneObject()

}
