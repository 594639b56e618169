/*
 * Writes an HTML page fragment that shows records of one class in an Exhibit tabular view with
 * facets: a static call emits the head links, printTabularViewAndFacets emits the view markup, and
 * startDataElement, visitSample per record and endDataElement emit the data as JSON, either as a
 * script variable or inside a hidden textarea. Column metadata comes from an ExhibitInfo built
 * from the target class's ExhibitColumn fields, and every column is addressed by a positional key
 * "c" plus its getter index, so the view expressions, date properties and item values all agree on
 * the same keys. The data calls must run in that order on one instance because nSamples and the
 * open brackets are shared between them.
 */
package net.privozo.exhibit;

import java.io.PrintStream;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import net.privozo.db.batch.SampleRecord;
import net.privozo.json.JsonMap;
import net.privozo.reflect.FieldGetter;
import net.privozo.util.StringUtil;

public class ExhibitDataPrinter
{
    public static final boolean USE_INLINE_JSON = true;
    public static final boolean USE_DATA_ELEMENT = false;

    // TODO: This needs to be a site-wide listing
    private static final String HTTP_MALUS_SIMILE = "http://exhibit-host.example/simile";

    private static final String EXHIBIT_API_JS = "/exhibit/api-2.0/exhibit-api.js";
    private static final String EXHIBIT_SCRIPT = HTTP_MALUS_SIMILE + EXHIBIT_API_JS;
    /**
     * Items written since the last startDataElement; visitSample uses it to put no comma before
     * the first item.
     */
    private int nSamples = 0;
    private final PrintStream ps;
    private final ExhibitInfo exhibitInfo;

    private final String singularName;
    private final String pluralName;
    private final String idOrVarname;
    private final boolean useInlineJson;

    public ExhibitDataPrinter( PrintStream ps, String idOrVarname, boolean useInlineJson, String singularName,
                               String pluralName, Class<?> targetClass, String[] columnLabels )
    {
        this.ps = ps;
        this.idOrVarname = idOrVarname;
        this.useInlineJson = useInlineJson;
        this.singularName = singularName;
        this.pluralName = pluralName;
        // ExhibitInfo throws IllegalStateException here if any requested column label has no
        // matching ExhibitColumn field in targetClass.
        this.exhibitInfo = new ExhibitInfo( targetClass, columnLabels );
    }

    /**
     * Prints the links in the &lt;head&gt;, to the HTML page
     */
    public static void printExhibitLinksAndScripts( PrintStream ps, String theIdOrVarname, boolean useInlineJson )
    {
        if( useInlineJson )
        {
            ps.println( "<link href='" + theIdOrVarname
                        + "' type='inline/json' rel='exhibit/data' />" );
        }
        else
        {
            // The '#' makes the href refer to the element id, matching the textarea id that
            // startDataElement writes when inline JSON is off.
            ps.println( "<link href='#"
                        + theIdOrVarname
                        + "' type='application/json' rel='exhibit/data' />" );
            // Only the non-inline mode loads the Exhibit script here; the inline mode loads it at
            // the end of endDataElement instead.
            ps.println( "<script src='" + EXHIBIT_SCRIPT + "'></script>" );
        }
    }

    /**
     * Prints the '&lt;div&gt;' elements to view the embedded JSON data.
     * <p>- that is in the table.
     * 
     * @param facetLabels Labels to show as facets.
     * @param tableStyler CSS style to apply to the table.
     * @param rowStyler CSS style to apply to the tbody/tr.
     * @param facetWidth Width in percent of the facet column; 20 if not positive.
     */
    public void printTabularViewAndFacets( String[] facetLabels, String tableStyler, String rowStyler, int facetWidth )
    {
        ps.println( "<table width=\"95%\" border=\"0\">" );
        ps.println( "  <tbody>" );
        ps.println( "<tr valign=\"top\">" );
        ps.println( "  <td ex:role=\"viewPanel\">" );
        ps.println( "    <div ex:role=\"view\" ex:viewClass=\"Tabular\"" );
        if( tableStyler != null )
            ps.println( "ex:tableStyler=\"" + tableStyler + "\"" );
        if( rowStyler != null )
            ps.println( "ex:rowStyler=\"" + rowStyler + "\"" );

        // Both builders are created on the first label so that only it gets the attribute prefix
        // and every later label is preceded by ", ".
        StringBuilder columnLabels = null;
        StringBuilder columns = null;
        for( String label : exhibitInfo.getColumnLabels() )
        {
            if( columnLabels == null )
            {
                columnLabels = new StringBuilder();
                columnLabels.append( "ex:columnLabels=\"" );
                columns = new StringBuilder();
                columns.append( "ex:columns=\"" );
            }
            else
            {
                columnLabels.append( ", " );
                columns.append( ", " );
            }
            columnLabels.append( StringUtil.htmlEscape( label ) );
            // Column labels were already checked by the ExhibitInfo constructor, but the same
            // lookup is repeated for facet labels below, which had no such check.
            FieldGetter featureGetter = exhibitInfo.getByLabel( label );
            if( featureGetter == null )
                throw new IllegalArgumentException( "No field in "
                                                    + exhibitInfo.getTargetClass().getName()
                                                    + " has an ExhibitColumn with the label '"
                                                    + label + "'" );

            // getIndex is the getter's position in getFieldGetters, the same i used for the "c" +
            // i keys in createJsonMap; for example, the third annotated field, superclass fields
            // first, is ".c2".
            columns.append( ".c" ).append( featureGetter.getIndex() );
        }
        columnLabels.append( "\"" );
        columns.append( "\"" );

        ps.println( columnLabels.toString() );
        ps.print( columns.toString() );
        ps.print( " ></div>" );
        ps.println( "</td>" );
        // A zero or negative facetWidth falls back to 20, giving width="20%".
        ps.println( "  <td width=\"" + ( facetWidth > 0 ? facetWidth : 20 ) + "%\">" );

        // facet expression="(.c16)"
        for( String label : facetLabels )
        {
            FieldGetter featureGetter = exhibitInfo.getByLabel( label );
            if( featureGetter == null )
                throw new IllegalArgumentException( "No field in "
                                                    + exhibitInfo.getTargetClass().getName()
                                                    + " has an ExhibitColumn with the label '"
                                                    + label + "'" );
            ps.println( "<div ex:role=\"facet\" ex:expression=\".c" + featureGetter.getIndex()
                        + "\" ex:facetLabel=\"" + StringUtil.htmlEscape( label ) + "\"></div>" );
        }

        ps.println( "  </td>" );
        ps.println( "</tr>" );
        ps.println( "  </tbody>" );
        ps.println( "</table>" );

    }

    /**
     * Must be followed by any number of visitSample calls and then one endDataElement, which
     * closes the brackets opened here.
     */
    public void startDataElement()
    {
        // The main opening of the data
        if( useInlineJson )
            ps.println( "<script>var "+idOrVarname+" =" );
        else
            ps.print( "<textarea id='" + idOrVarname + "' style='display: none;'>" );

        ps.print( "{ types: { '" + singularName + "': { pluralLabel: '" + pluralName + "' } }" );
        ps.println( "," );

        // TODO: Any other options would go here...
        ps.print( "properties: " );
        JsonMap propertiesMap = new JsonMap();
        {
            FieldGetter[] getters = exhibitInfo.getFieldGetters();
            // Fields whose type is java.util.Date or one of the java.sql date/time subclasses get
            // a "date" valueType under their "cN" key; other fields get no entry, so the map may
            // be empty.
            for( int i = 0; i < getters.length; i++ )
            {
                Class<?> fType = getters[i].getField().getType();
                boolean isDate = false;
                if( Timestamp.class.isAssignableFrom( fType ) )
                    isDate = true;
                else if( Time.class.isAssignableFrom( fType ) )
                    isDate = true;
                else if( Date.class.isAssignableFrom( fType ) )
                    isDate = true;
                else if( java.util.Date.class.isAssignableFrom( fType ) )
                    isDate = true;

                if( isDate )
                    propertiesMap.put( "c" + i, JsonMap.create( "valueType", "date" ) );
            }
        }
        
        ps.print( propertiesMap.toJsonString() );
        ps.println( " ," );

        ps.println( "items: [" );
        // Resetting here lets the same printer write another data element without a stray leading
        // comma.
        nSamples = 0;
    }

    public void visitSample( SampleRecord sampleRecord )
    {
        JsonMap itemMap = createJsonMap( sampleRecord );
        nSamples++;
        // The first item gets a space and later ones a comma, so the array stays valid JSON
        // without a trailing comma.
        if( nSamples == 1 )
            ps.print( ' ' );
        else
            ps.print( ',' );
        ps.println( itemMap.toJsonString() );
    }

    private JsonMap createJsonMap( SampleRecord sampleRecord )
    {
        JsonMap itemMap = JsonMap.create( "type", singularName );
        // Label combines batch id and record number, e.g. batch 7, record 3 gives "7_3".
        itemMap.put( "label", sampleRecord.getBatchId() + "_" + sampleRecord.getRecordNumber() );
        FieldGetter[] getters = exhibitInfo.getFieldGetters();
        for( int i = 0; i < getters.length; i++ )
        {
            FieldGetter fieldGetter = getters[i];
            try
            {
                itemMap.put( "c" + i, fieldGetter.getFeatureValue( sampleRecord ) );
            }
            catch( RuntimeException err )
            {
                // Rethrows with the record class and field name so a failing extraction points to
                // the column that caused it.
                throw new RuntimeException( "Extracting " + sampleRecord.getClass().getName()
                                            + "." + fieldGetter.getField().getName(), err );
            }
        }
        return itemMap;
    }

    public void endDataElement()
    {
        // Closes the items array and the outer object opened in startDataElement.
        ps.print( " ] }" );
        if( useInlineJson )
        {
            ps.println( ";" );
            // Runs after the variable is assigned, asking the page helper to load the Exhibit API
            // from the host once the data exists.
            ps.println( "BSP.ensureJavascriptLoaded('" + EXHIBIT_API_JS + "','" + HTTP_MALUS_SIMILE + "');" );
            ps.println( "</script>" );
        }            
        else        
            ps.println( "</textarea>" );
    }
}
