package net.privozo.exhibit;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.privozo.reflect.FeatureUtils;
import net.privozo.reflect.FieldConstants;
import net.privozo.reflect.FieldGetter;

/**
 * Maps the ExhibitColumn-annotated fields of a class to FieldGetters and looks them up by
 * annotation label.
 */
public class ExhibitInfo
{
    private final FieldGetter[] getters;

    /**
     * Collects all ExhibitColumn marked fields of the <i>clazz</i> into an array.
     * 
     * @param clazz The class to search for fields to use. Superclass fields are before
     *            subclass fields. This allows subclasses to 'overwrite' superclass
     *            values
     */
    public static FieldGetter[] collectExhibitColumns( Class<?> clazz )
    {
        List<FieldGetter> usedFeatures = new ArrayList<FieldGetter>();
        for( Field f : FeatureUtils.getAllFields( clazz,
                                                  FieldConstants.FieldOrder.SUPERCLASS_FIRST ) )
        {
            ExhibitColumn eAnnot = f.getAnnotation( ExhibitColumn.class );
            if( eAnnot == null )
                continue;
            // The index counts the annotated fields before this one, so indices run from 0 to n-1
            // whatever unannotated fields exist. For example, annotated a, plain b and annotated c
            // give indices 0 and 1.
            final FieldGetter fieldGetter = new FieldGetter( f, eAnnot.value(), usedFeatures.size() );
            usedFeatures.add( fieldGetter );
        }

        return usedFeatures.toArray( new FieldGetter[usedFeatures.size()] );
    }

    private Map<String, FieldGetter> getterByLabel = new HashMap<String, FieldGetter>();
    private final String[] columnLabels;
    private final Class<?> targetClass;

    /**
     * Makes a new ExhibitInfo for the given class and required column labels.
     * 
     * @param targetClass
     * @param columnLabels
     */
    public ExhibitInfo( Class<?> targetClass, String[] columnLabels )
    {
        this.columnLabels = columnLabels;
        this.targetClass = targetClass;
        Set<String> unregisteredColumns = new HashSet<String>( columnLabels.length );
        Collections.addAll( unregisteredColumns, columnLabels );
        this.getters = collectExhibitColumns( targetClass );

        for( FieldGetter fg : getters )
        {
            String text = fg.getText();
            // On duplicate labels the later field, the subclass one, wins this lookup. Both fields
            // still stay in getters.
            getterByLabel.put( text, fg );
            unregisteredColumns.remove( text );
        }
        // Every requested column label must be an ExhibitColumn label. The message reports only
        // how many are missing.
        if( ! unregisteredColumns.isEmpty() )
            throw new IllegalStateException( unregisteredColumns.size()
                                             + " required labels not defined as ExhibitColumn-s in "
                                             + targetClass.getName() );
    }

    public Class<?> getTargetClass()
    {
        return targetClass;
    }

    /**
     * Returns the array of labels for the columns.
     */
    public String[] getColumnLabels()
    {
        // This is the array passed to the constructor, not a copy.
        return columnLabels;
    }

    public FieldGetter[] getFieldGetters()
    {
        return getters;
    }

    public FieldGetter getByLabel( String label )
    {
        return getterByLabel.get( label );
    }

}
