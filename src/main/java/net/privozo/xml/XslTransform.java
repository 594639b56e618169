package net.privozo.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * A class that applies an XSL stylesheet to XML input.
 *
 * This class uses JAXP
 *
 */
public class XslTransform {
  /**
   * A single Transformer serves every call and keeps its parameters between calls. It must not run
   * two transforms at once.
   */
  private Transformer transformer;
  
  /**
   * Constructor which takes a file as the filter for the contained transformer.
   *
   * @param xmlFile The file to contain for the transformer.
   * @throws javax.xml.transform.TransformerConfigurationException If the stylesheet is invalid or can't be read.
   * @throws java.io.FileNotFoundException If the specified file can't be found.
   */
  public XslTransform(File xmlFile) 
  throws TransformerConfigurationException, FileNotFoundException {
    // The file's URI becomes the stylesheet's system ID, so relative includes resolve against its folder.
    this(xmlFile, xmlFile.toURI().toString() );
  }
  
  /**
   * Constructor which takes a file as the filter for the contained transformer.
   *
   * @param xmlFile The file to contain for the transformer.
   * @param systemId The system ID to put into the source xsl.
   * @throws javax.xml.transform.TransformerConfigurationException If the stylesheet is invalid or can't be read.
   * @throws java.io.FileNotFoundException If the specified file can't be found.
   */
  public XslTransform(File xmlFile, String systemId) 
  throws TransformerConfigurationException, FileNotFoundException {
    this( new FileInputStream( xmlFile ), systemId);
  }
  
  /**
   * Constructor which takes an InputStream as the filter for the contained transformer.
   *
   * @param xmlsIn The stream to contain for the transformer.
   * @throws javax.xml.transform.TransformerConfigurationException If the stylesheet is invalid or can't be read.
   */
  public XslTransform(InputStream xmlsIn) throws TransformerConfigurationException {
    // A null system ID leaves the source without one.
    this( xmlsIn, null );
  }
  
  /**
   * Constructor which takes an InputStream as the filter for the contained transformer.
   *
   * @param xmlsIn The stream to contain for the transformer.
   * @param systemId The system ID to put into the source xsl.
   * @throws javax.xml.transform.TransformerConfigurationException If the stylesheet is invalid or can't be read.
   */
  public XslTransform(InputStream xmlsIn, String systemId) throws TransformerConfigurationException {
    TransformerFactory xformFactory = TransformerFactory.newInstance();
    Source xmls = new StreamSource( xmlsIn );
    // The system ID is the base for resolving relative URIs in the stylesheet, such as xsl:import
    // or xsl:include. It has to be set before newTransformer compiles the stylesheet.
    if( systemId != null ) {
        xmls.setSystemId( systemId );
    }
    transformer = xformFactory.newTransformer( xmls );
  }

  /**
   * Transform an XML stream using this transform, with no parameters.
   *
   * @param xmlin The stream of XML to be transformed.
   * @param htmlout The stream which will contain the output.
   * @throws javax.xml.transform.TransformerException If an error occurs during the transformation.
   */
  public void transform( InputStream xmlin, OutputStream htmlout ) throws TransformerException {
    transform( xmlin, htmlout, null );
  }

  /**
   * Transform an XML stream using this transform with the given parameters.
   *
   * @param xmlIn The stream of XML to be transformed.
   * @param htmlOut The stream which will contain the output.
   * @param params The parameters to be applied to the transform.
   * @throws javax.xml.transform.TransformerException If an error occurs during the transformation.
   */
  public void transform( InputStream xmlIn, OutputStream htmlOut, Properties params ) 
  throws TransformerException {
    StreamSource source = new StreamSource( xmlIn );
    StreamResult result = new StreamResult( htmlOut );
    
    // Null params keep the parameters from the previous call. Any non-null set, even an empty one,
    // clears them first.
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
      // Only entries stored directly in params are visited; default Properties are not applied.
      // Each key is cast to String, so a non-String key throws ClassCastException with only some
      // parameters set.
      while( it.hasNext() ) {
        // Add the name/value pair to the transform
        String key = (String) it.next();
        transformer.setParameter( key, params.get( key ) );
      }
    }
  }
  
  /**
   * Transform an XML stream using this transform, with no parameters.
   *
   * @param xmlin The reader of XML to be transformed.
   * @param htmlout The writer which will contain the output.
   * @throws javax.xml.transform.TransformerException If an error occurs during the transformation.
   */
  public void transform( Reader xmlin, Writer htmlout ) throws TransformerException {
    transform( xmlin, htmlout, null );
  }

  /**
   * Transform an XML stream using this transform with the given parameters.
   *
   * @param xmlIn The reader of XML to be transformed.
   * @param htmlOut The writer which will contain the output.
   * @param params The parameters to be applied to the transform.
   * @throws javax.xml.transform.TransformerException If an error occurs during the transformation.
   */
  public void transform( Reader xmlIn, Writer htmlOut, Properties params ) 
  throws TransformerException {
    StreamSource source = new StreamSource( xmlIn );
    StreamResult result = new StreamResult( htmlOut );
    
    // The Reader/Writer variants share the same Transformer and parameter handling as the stream
    // variants.
    applyParametersToTransformer( params );
    
    transformer.transform( source, result );
  }
}
