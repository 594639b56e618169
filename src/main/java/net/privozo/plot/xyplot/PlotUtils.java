/*
 * Builds scatter plots from a list of x/y pairs. createScatterPlot splits the pairs into two
 * columns through X_Iterator and Y_Iterator and turns each column into AxisData with
 * createAxisData. It wraps both columns in a SimpleAxisDataProvider and has AxisFactory build one
 * axis per column, and both axes then go into an XYPlot. createAxisData copies the values into a
 * list and finds the minimum and maximum: by natural order for Comparable classes and by string
 * form otherwise. createScatterPlotView wraps the finished plot in an XYplotViewPanel.
 */
package net.privozo.plot.xyplot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.privozo.plot.axis.Axis;
import net.privozo.plot.axis.AxisData;
import net.privozo.plot.axis.AxisFactory;
import net.privozo.plot.axis.AxisValueInfo;
import net.privozo.plot.axis.SimpleAxisDataProvider;
import net.privozo.util.Util;

/**
 *
 * Class PlotUtils
 */
public class PlotUtils {

    public interface Pair<X,Y> {
        X getX();
        Y getY();
    }

    /**
     * Yields the x of each pair in list order, so its n-th value and Y_Iterator's n-th value come
     * from the same pair and land in the same row.
     */
    static class X_Iterator<X,Y> implements Iterator<X> {
        private Iterator<Pair<X,Y>> wrapped;

        X_Iterator(List<Pair<X,Y>> items) {
            this.wrapped = items.iterator();
        }

        public boolean hasNext() {
            return wrapped.hasNext();
        }

        public X next() {
            return wrapped.next().getX();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    static class Y_Iterator<X,Y> implements Iterator<Y> {
        private Iterator<Pair<X,Y>> wrapped;

        Y_Iterator(List<Pair<X,Y>> items) {
            this.wrapped = items.iterator();
        }

        public boolean hasNext() {
            return wrapped.hasNext();
        }

        public Y next() {
            return wrapped.next().getY();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    public static <X,Y> XYplotViewPanel
            createScatterPlotView(String name, Class<X> xType, Class<Y> yType,
                                  String xLabel, String yLabel,
                                  List<Pair<X,Y>> xyItems) {
        XYPlot xyPlot = createScatterPlot(xType, yType, xLabel, yLabel, xyItems);
        XYPlotRenderer renderer = new XYPlotRenderer(xyPlot);
        float pointOpacity = 1f;
        renderer.setPointOpacity(pointOpacity);
        XYplotViewPanel viewPanel = new XYplotViewPanel(name, xyPlot);
        return viewPanel;
    }

    public static <X,Y> XYPlot createScatterPlot(Class<X> xClass, Class<Y> yClass,
                                                 String xAxisName, String yAxisName,
                                                 List<Pair<X,Y>> xyItems) {
        // Each Iterable hands out this one shared iterator, so it can be walked only once;
        // createAxisData walks it exactly once while copying it into a list.
        final Iterator<X> xIterator = new X_Iterator<X,Y>(xyItems);
        AxisData<X> xData = createAxisData(xAxisName, xClass, new Iterable<X>() {
            public Iterator<X> iterator() {
                return xIterator;
            }
        });
        final Iterator<Y> yIterator = new Y_Iterator<X,Y>(xyItems);
        AxisData<Y> yData = createAxisData(yAxisName, yClass, new Iterable<Y>() {
            public Iterator<Y> iterator() {
                return yIterator;
            }
        });

        // The order fixes the column numbers: x is column 0 and y is column 1, matching
        // buildAxis(0) and buildAxis(1).
        List<AxisData<?>> axisDataList = new ArrayList<AxisData<?>>();
        axisDataList.add(xData);
        axisDataList.add(yData);
        SimpleAxisDataProvider axisDataProvider = new SimpleAxisDataProvider(axisDataList);

        AxisFactory axisFactory = new AxisFactory(axisDataProvider, false);
        Axis xAxis = axisFactory.buildAxis(0);
        Axis yAxis = axisFactory.buildAxis(1);

        // XYPlot takes the y axis before the x axis.
        XYPlot xyplot = new XYPlot(axisDataProvider, yAxis, xAxis);
        return xyplot;
    }

    @SuppressWarnings("unchecked")
    public static <T> AxisData<T> createAxisData(String name, Class<? extends T> valueClass, T... values) {
        List<T> valueList = new ArrayList<T>();
        Collections.addAll(valueList, values);

        Object[] minMAX;
        // The declared class, not the values, picks the ordering used for the minimum and maximum.
        if (Comparable.class.isAssignableFrom(valueClass)) {
            minMAX = makeForComparable(valueList);
        } else {
            minMAX = makeForObject(valueList);
        }
        T min = (T) minMAX[0];
        T max = (T) minMAX[1];

        // AxisValueInfo gets the full list in its original order, repeats included; CategoryAxis
        // and NumberAxis build their own distinct or counted views from it.
        AxisValueInfo<T> axisValueInfo = new AxisValueInfo<T>(valueList, min, max);
        return new AxisData<T>(name, valueClass, valueList, axisValueInfo);
    }

    @SuppressWarnings("unchecked")
    public static <T> AxisData<T> createAxisData(String name, Class<? extends T> valueClass, Iterable<T> values) {
        List<T> valueList = new ArrayList<T>();
        for (T value : values) {
            valueList.add(value);
        }

        Object[] minMAX;
        if (Comparable.class.isAssignableFrom(valueClass)) {
            minMAX = makeForComparable(valueList);
        } else {
            minMAX = makeForObject(valueList);
        }
        T min = (T) minMAX[0];
        T max = (T) minMAX[1];

        AxisValueInfo<T> axisValueInfo = new AxisValueInfo<T>(valueList, min, max);
        return new AxisData<T>(name, valueClass, valueList, axisValueInfo);
    }

    /**
     * Returns the first and last element of that order, so a null value, if present, becomes the
     * minimum.
     */
    private static <T> Object[] makeForObject(List<T> valueList) {
        // order by string form, with only one of each distinct value
        Set<T> tempSet = new HashSet<T>(valueList.size());
        tempSet.addAll(valueList);
        List<T> tempList = new ArrayList<T>(tempSet);
        Collections.sort(tempList, new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                if (o1 == null) {
                    return o2 == null ? 0 : -1;
                } else {
                    if (o2 == null) {
                        return 1;
                    }
                }
                return Util.safeCompare(o1.toString(), o2.toString());
            }
        });

        // By string order, 9 and 10 give a minimum of 10 and a maximum
        // of 9, since "10" sorts before "9".
        if (tempList.isEmpty()) {
            // An empty list gives {null, null}; DateAxis and the NumberAxis subclasses read a null
            // minimum as a zero range.
            return new Object[] {null, null};
        }
        return new Object[] {tempList.get(0), tempList.get(tempList.size()-1)};
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static <T> Object[] makeForComparable(List<T> valueList) {
        // Repeats are dropped before sorting. Collections.sort then uses compareTo, so the values
        // must be non-null and mutually comparable, or the sort throws.
        Set<Comparable> tempSet = new HashSet<Comparable>(valueList.size());
        for (Comparable value : (List<Comparable>) valueList) {
            tempSet.add(value);
        }
        List<Comparable> tempList = new ArrayList<Comparable>(tempSet);
        Collections.sort(tempList);
        if (tempList.isEmpty()) {
            return new Object[] {null, null};
        }
        // For example, values 3, 1, 3, 2 give the distinct sorted list 1, 2, 3 and the result {1,
        // 3}.
        return new Object[] {tempList.get(0), tempList.get(tempList.size()-1)};
    }
}
