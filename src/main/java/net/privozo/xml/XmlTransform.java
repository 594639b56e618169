package net.privozo.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * A non-type-specific XML (Extensible Markup Language) transform class, which
 * applies the contained stylesheet to the given XML source.
 *
 */
public class XmlTransform {
  /**
   * A single Transformer serves every call and keeps its parameters between calls. JAXP
   * transformers must not run two transforms at once, so one instance must not be shared across
   * threads.
   */
  private Transformer transformer;
  
  /**
   * Constructor which takes a file name as the filter for the contained transformer.
   *
   * @param fileName The name of the file to contain for the transformer.
   * @throws javax.xml.transform.TransformerConfigurationException If the stylesheet is invalid or can't be read.
   * @throws java.io.FileNotFoundException If the specified file can't be found.
   */
  public XmlTransform(String fileName) 
  throws TransformerConfigurationException, FileNotFoundException {
    // The file's URI becomes the stylesheet's system ID, so relative includes resolve against its folder.
    File file = new File( fileName );
    InputStream in = new FileInputStream( file );
    try {
      transformer = TransformerFactory.newInstance().newTransformer(
          new StreamSource( in, file.toURI().toString() ) );
    } finally {
      try {
        in.close();
      } catch( IOException e ) {
        // Nothing more to do if the stylesheet file can't be closed.
      }
    }
  }
  
  /**
   * Constructor which takes a stream as the filter for the contained transformer.
   *
   * @param xmlsIn The stream containing the text for the transform.
   * @throws javax.xml.transform.TransformerConfigurationException If the stylesheet is invalid or can't be read.
   */
  public XmlTransform(InputStream xmlsIn) throws TransformerConfigurationException {
    TransformerFactory xformFactory = TransformerFactory.newInstance();
    // No system ID is set, so the stylesheet has no base URI for relative references.
    StreamSource xmls = new StreamSource( xmlsIn );
    transformer = xformFactory.newTransformer( xmls );
  }

  /**
   * Transform an XML stream using this transform, with no parameters.
   *
   * @param xmlin The stream of XML to be transformed.
   * @param xmlout The stream which will contain the output.
   * @throws javax.xml.transform.TransformerException If an error occurs during the transformation.
   */
  public void transform( InputStream xmlin, OutputStream xmlout ) throws TransformerException {
    // Passing null keeps whatever parameters an earlier call left set.
    transform( xmlin, xmlout, null );
  }

  /**
   * Transform an XML stream using this transform with the given parameters.
   *
   * @param xmlIn The stream of XML to be transformed.
   * @param xmlOut The stream which will contain the output.
   * @param params The parameters to be applied to the transform.
   * @throws javax.xml.transform.TransformerException If an error occurs during the transformation.
   */
  public void transform( InputStream xmlIn, OutputStream xmlOut, Properties params ) 
  throws TransformerException {
    StreamSource source = new StreamSource( xmlIn );
    StreamResult result = new StreamResult( xmlOut );
    
    // Parameters must be set before the transform runs. A null set keeps the previous ones; any
    // non-null set, even an empty one, replaces them all.
    applyParametersToTransformer( params );
    
    transformer.transform( source, result );
  }

  /**
   * Remove all parameters from the transformer.
   *
   */
  public void clearTransformParameters() {
    transformer.clearParameters();
  }

  /**
   * Apply the given parameters to the transformer for this class.
   *
   * @param params The parameters to apply to this transform.
   */
  public void applyParametersToTransformer( Properties params ) {
    // Now, if we're passed params for the transform, add them in
    if( params != null ) {
      // First, clear any parameters that might be there now
      clearTransformParameters();

      // Add all the keys from the given param container
      Iterator it = params.keySet().iterator();
      // Only keys stored directly in params are visited; default Properties behind it are not
      // applied.
      while( it.hasNext() ) {
        // Add the name/value pair to the transform
        String key = it.next().toString();
        // Keys go through toString, and values are passed as the stored objects, not converted to
        // strings.
        transformer.setParameter( key, params.get( key ) );
      }
    }
  }
}
