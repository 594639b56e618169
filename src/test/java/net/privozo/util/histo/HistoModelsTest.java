/*
 * Tests histogram table models built from a Swing table model, along with the bucket factories
 * behind them. A fixed 55-row model supplies integer, short, BigDecimal, date and tag columns.
 * HistIdStore assigns ids to columns or transformers, and TableModelHistogramFactory turns an id
 * into a HistogramTableModel whose rows are buckets with counts. Other tests cover recounting
 * after table edits, bucket edges for each value type, date zeroing, and choosing rows across a
 * parent bucket and its inserted children. Most assertions compare per-row counts read through
 * tallies and sum.
 */
package net.privozo.util.histo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

import javax.swing.table.DefaultTableModel;

import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.data.ArrayDataStore;
import net.privozo.util.histo.filter.DateTimeCategoryTransformer;
import net.privozo.util.histo.table.HistId;
import net.privozo.util.histo.table.HistIdStore;
import net.privozo.util.histo.table.HistogramTableModel;
import net.privozo.util.histo.table.IntegerHistogramTableModel;
import net.privozo.util.histo.table.ManyToOneHistogramTableModelFactory;
import net.privozo.util.histo.table.TableModelHistogramFactory;
import net.privozo.util.histo.transform.AbstractManyToOneCategoryTransformer;
import net.privozo.util.histo.transform.StringCategoryTransformer;

import org.junit.Test;

/** Histogram models, and the bucket / choosing rules, without a screen. */
public class HistoModelsTest {

	/**
	 * getColumnClass returns these classes, so the histogram factory sees each column's declared
	 * type.
	 */
	static final Class<?>[] CLASSES = { Integer.class, Short.class, BigDecimal.class, Date.class, String.class };

	/** Rows i = 0..54: n = i-7 (row 54 null), s = 3*(i-7) as Short, b = (i-7)/10, d = one per second, tags. */
	static DefaultTableModel model() {
		DefaultTableModel m = new DefaultTableModel(new String[] { "n", "s", "b", "d", "tags" }, 0) {
			@Override
			public Class<?> getColumnClass(int c) {
				return CLASSES[c];
			}
		};
		for (int i = 0; i < 55; i++) {
			// Row 0, for example, gives n = -7, s = -21, b = -0.7 via BigDecimal.valueOf(-7, 1)
			// and tags "a,b". Each date adds i seconds plus i % 3 milliseconds, so dates also
			// differ below the second.
			m.addRow(new Object[] { i == 54 ? null : i - 7, (short) (3 * (i - 7)), BigDecimal.valueOf(i - 7, 1),
					new Date(1700000000000L + i * 1000L + i % 3), i % 2 == 0 ? "a,b" : "c" });
		}
		return m;
	}

	/**
	 * One entry per bucket row, in row order, including the no-value row when there is one.
	 */
	static int[] tallies(HistogramTableModel<?> m) {
		int[] t = new int[m.getRowCount()];
		for (int r = 0; r < t.length; r++) {
			t[r] = m.getCountAtRow(r);
		}
		return t;
	}

	static int sum(HistogramTableModel<?> m) {
		return Arrays.stream(tallies(m)).sum();
	}

	/**
	 * Splits comma lists into tags, so one row can count in several buckets. Null input yields
	 * null, and the null-or-empty hook returns "-".
	 */
	static final AbstractManyToOneCategoryTransformer<String, String> SPLIT =
			new AbstractManyToOneCategoryTransformer<String, String>(String.class, String.class) {
		@Override public List<String> transform(String s) { return s == null ? null : Arrays.asList(s.split(",")); }
		@Override public int compareBucketItems(String a, String b) { return a.compareTo(b); }
		@Override public String transformBucketDatumToLabel(String s) { return s; }
		@Override public String getValueWhenTransformedManyIsNullOrEmpty() { return "-"; }
	};

	@Test
	public void histogramModelsFromATableModel() {
		DefaultTableModel m = model();
		HistIdStore store = new HistIdStore(m);
		// Gives each column that has no id yet an id, so n, s, b, d and tags can be looked up by
		// label below.
		store.populateFromUnusedModelColumns();
		HistId bySecond = store.addCategoryTransformer("d by second", 3, new DateTimeCategoryTransformer<Date>(Date.class, "none"));
		TableModelHistogramFactory f = new TableModelHistogramFactory(m, store);

		HistogramTableModel<?> n = f.createHistogramTableModel(store.getIdForLabel("n"));
		assertEquals("<no-value>", n.getBucket(0).getLabel());
		assertEquals("[-10 ... -1)", n.getBucket(1).getLabel());
		// The 55 rows fall as: the null row, then -7..-1 (7 values), four full tens covering 0 to
		// 39, and 40..46 (7 values).
		assertEquals("[1, 7, 10, 10, 10, 10, 7]", Arrays.toString(tallies(n)));
		// Short column on the integer path, BigDecimal on the double path
		assertEquals(55, sum(f.createHistogramTableModel(store.getIdForLabel("s"))));
		HistogramTableModel<?> b = f.createHistogramTableModel(store.getIdForLabel("b"));
		assertEquals(55, sum(b));
		b.setAllChosen();
		// -0.7 is row 0's b value. After every bucket is chosen, a raw BigDecimal still matches.
		assertTrue(b.isRawValueContainedInChosenRows(new BigDecimal("-0.7")));
		// one category per second: the milliseconds alone are zeroed
		assertEquals(55, f.createHistogramTableModel(bySecond).getRowCount());
		// Read whole, the tags column has two categories, "a,b" and "c", before any splitting.
		assertEquals(2, f.createHistogramTableModel(store.getIdForLabel("tags")).getRowCount());

		HistogramTableModel<String> tags = new ManyToOneHistogramTableModelFactory<String, String>(
				store.getIdForLabel("tags"), m, SPLIT).createHistogramTableModel();
		assertEquals("a b c", tags.getBucket(0) + " " + tags.getBucket(1) + " " + tags.getBucket(2));
		// The 28 even rows hold "a,b", giving a 28 and b 28; the 27 odd rows give c 27.
		assertEquals("[28, 28, 27]", Arrays.toString(tallies(tags)));
	}

	@Test
	public void recountAfterTableEdit() {
		DefaultTableModel m = model();
		HistIdStore store = new HistIdStore(m);
		// Only column 4 gets an id here; no other columns are registered.
		HistId id = store.addHistId(4);
		HistogramTableModel<String> tags = new ManyToOneHistogramTableModelFactory<String, String>(id, m, SPLIT)
				.createHistogramTableModel();
		final List<Object> events = new ArrayList<Object>();
		tags.addTableModelListener(e -> events.add(e));
		// Row 1 changes from "c" to "a,c": a rises to 29, and c stays at 27 because the row still
		// contains c.
		m.setValueAt("a,c", 1, 4);
		assertEquals("[29, 28, 27]", Arrays.toString(tallies(tags)));
		// The histogram also fires its own table event after recounting.
		assertFalse(events.isEmpty());

		TableModelHistogramFactory f = new TableModelHistogramFactory(m, store);
		HistogramTableModel<?> n = f.createHistogramTableModel(store.addHistId(0));
		// Row 53 held 46. Setting it to -9 moves one count from the last bucket (7 to 6) into the
		// first numeric bucket (7 to 8).
		m.setValueAt(-9, 53, 0);
		assertEquals("[1, 8, 10, 10, 10, 10, 6]", Arrays.toString(tallies(n)));
	}

	@Test
	public void weekBucketsFilterDatesWithMilliseconds() {
		DefaultTableModel m = new DefaultTableModel(new String[] { "d" }, 0) {
			@Override
			public Class<?> getColumnClass(int c) {
				return Date.class;
			}
		};
		long last = Timestamp.valueOf("2024-03-25 03:00:00.273").getTime();
		for (int i = 0; i < 27; i++) {
			// 27 dates, 13 hours apart and stepping back from a time with a nonzero millisecond
			// part, span 338 hours, a little over two weeks.
			m.addRow(new Object[] { new Date(last - i * 13 * 3600000L) });
		}
		HistIdStore store = new HistIdStore(m);
		HistogramTableModel<?> h = new TableModelHistogramFactory(m, store).createHistogramTableModel(store.addHistId(0));
		h.setAllChosen();
		// The latest date, millisecond part included, must still be matched by a chosen bucket.
		assertTrue(h.isRawValueContainedInChosenRows(m.getValueAt(0, 0)));
	}

	@Test
	public void categoryInitialValuesJoinTheData() {
		DefaultTableModel m = new DefaultTableModel(new Object[][] { { "red" }, { "violet" }, { null }, { "red" } }, new String[] { "c" });
		HistIdStore store = new HistIdStore(m);
		// The initial values red, green and blue become buckets even without matching rows, and
		// "n/a" is the label used for null.
		HistId id = store.addCategoryTransformer(0, new StringCategoryTransformer(Arrays.asList("red", "green", "blue"), "n/a"));
		HistogramTableModel<?> h = new TableModelHistogramFactory(m, store).createHistogramTableModel(id);
		String shown = "";
		for (int r = 0; r < h.getRowCount(); r++) {
			shown += h.getBucket(r).getLabel() + "=" + h.getCountAtRow(r) + " ";
		}
		// Labels are sorted. Green and blue show 0, violet appears although it was not listed, and
		// the null row counts under n/a.
		assertEquals("blue=0 green=0 n/a=1 red=2 violet=1 ", shown);
	}

	@Test
	public void bucketEdges() {
		Integer[] data = { -7, 0, 10, 47, null };
		// Data runs from -7 to 47 plus null, and bucket 0 holds null.
		Bucket<Integer>[] ib = new IntegerBucketFactory(NumberFormat.getIntegerInstance(), "none")
				.createBucketsFromData(new ArrayDataStore<Integer>("i", data));
		assertTrue(ib[0].contains(null));
		assertFalse(ib[0].contains(0));
		// Every value, null included, lands in exactly one bucket, so the buckets neither overlap
		// nor leave a gap.
		for (Integer v : data) {
			int in = 0;
			for (Bucket<Integer> b : ib) {
				in += b.contains(v) ? 1 : 0;
			}
			assertEquals("buckets holding " + v, 1, in);
		}
		// The last bucket reaches past the maximum 47, up to 50. A Short 5 is accepted by the
		// integer bucket covering 5.
		assertTrue(ib[ib.length - 1].contains(50));
		assertTrue(ib[2].contains((short) 5));
		// exclusive ends asked for by a caller
		Bucket<Integer>[] ex = new IntegerBucketFactory(NumberFormat.getIntegerInstance(), "none")
				.createBuckets(10, 20, false, false, null);
		// With both ends exclusive, 10 and 20 are left out, and the first bucket holds only 11,
		// labelled (11 ... 11).
		assertFalse(ex[0].contains(10));
		assertTrue(ex[0].contains(11));
		assertFalse(ex[ex.length - 1].contains(20));
		assertTrue(ex[ex.length - 1].contains(19));
		assertEquals("(11 ... 11)", ex[0].getLabel());

		Bucket<Long>[] lb = new LongBucketFactory(NumberFormat.getIntegerInstance(), "none")
				.createBucketsFromData(new ArrayDataStore<Long>("l", new Long[] { -7L, 47L }));
		// The first long bucket starts at or below the smallest value, -7.
		assertTrue(lb[0].contains(-7L));

		DoubleBucketFactory df = new DoubleBucketFactory(new java.text.DecimalFormat("0.0"), "none");
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Bucket<Double>[] db = df.createBucketsFromData((ArrayDataStore) new ArrayDataStore<BigDecimal>("b",
				new BigDecimal[] { new BigDecimal("-0.7"), null, new BigDecimal("4.3") }));
		// With a null value in the data, bucket 0 is the null bucket, labelled with the given
		// "none" text.
		assertEquals("none", db[0].getLabel());
		// -0.7 falls in [-1.0 ... 0.0), whose upper end is exclusive, so 0.0 is not in it.
		assertEquals("[-1.0 ... 0.0)", db[1].getLabel());
		assertTrue(db[1].contains(new BigDecimal("-0.7")));
		assertFalse(db[1].contains(0.0));
		// The last bucket extends to 5.0, above the maximum of 4.3.
		assertTrue(db[db.length - 1].contains(5.0));
		// exploring a bucket: the children cover exactly the parent's range
		Bucket<Double> parent = db[4];
		// Children cover the parent's range with the lower end inclusive and the upper exclusive,
		// so the first and last child share the parent's ends.
		Bucket<Double>[] kids = df.createBuckets(parent.getMinimum(), parent.getMaximum(), true, false, null);
		assertEquals(parent.getMinimum(), kids[0].getMinimum());
		assertEquals(parent.getMaximum(), kids[kids.length - 1].getMaximum());
		assertFalse(kids[kids.length - 1].contains(parent.getMaximum()));

		// dates over seven weeks: the latest one lands in the last week bucket
		Date first = Timestamp.valueOf("2020-09-02 00:00:00"), last = Timestamp.valueOf("2020-10-20 00:00:00");
		// Both ends of the span must fall inside the first and last bucket respectively.
		Bucket<Date>[] wb = new DateBucketFactory(Date.class, "none").createBucketsFromData(new ArrayDataStore<Date>("w", new Date[] { first, last }));
		assertTrue(wb[0].contains(first));
		assertTrue(wb[wb.length - 1].contains(last));

		// Strings get one bucket each: null first, labelled <null>, then the rest in sorted order.
		Bucket<String>[] cb = new ComparableBucketFactory<String>(new net.privozo.util.histo.transform.StringCategoryTransformer())
				.createBucketsFromData(new ArrayDataStore<String>("c", new String[] { "b", null, "a" }));
		assertEquals("<null> a b", cb[0].getLabel() + " " + cb[1].getLabel() + " " + cb[2].getLabel());
		assertTrue(cb[0].contains(null));
		assertFalse(cb[1].contains(null));
	}

	@Test
	public void dateZeroing() {
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MARCH, 10, 15, 30, 20);
		Date d = c.getTime();
		// A java.sql.Date is zeroed down to the day, so hours become 0 and the day of the month is
		// kept.
		c.setTime(new DateBucketFactory(java.sql.Date.class, "none").getCalendarFieldZeroingTransformer()
				.transform(new java.sql.Date(d.getTime())));
		assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(10, c.get(Calendar.DAY_OF_MONTH));

		DateTimeCategoryTransformer<Date> t = new DateTimeCategoryTransformer<Date>(Date.class, "none");
		// Truncation is to the second: 7 ms later maps to the same value and a day later does not,
		// while the label still shows the time to the second.
		assertEquals(t.transform(d), t.transform(new Date(d.getTime() + 7)));
		assertNotEquals(t.transform(d), t.transform(new Date(d.getTime() + 86400000L)));
		assertTrue(t.transformBucketDatumToLabel(t.transform(d)).matches("2024-.*-10 15:30:20"));
	}

	@Test
	public void chooseOnlyOnAParent() {
		Integer[] data = new Integer[50];
		for (int i = 0; i < data.length; i++) {
			data[i] = i;
		}
		// The values 0..49 fall in five buckets of ten. Inserting children under row 0 adds five
		// buckets of two values each right below it, for ten rows in all.
		IntegerHistogramTableModel m = new IntegerHistogramTableModel("n", new ArrayDataStore<Integer>("n", data),
				new IntegerBucketFactory(NumberFormat.getIntegerInstance(), "none"));
		m.setAllChosen();
		m.insertNextLevelBuckets(0);
		assertEquals(10, m.getRowCount());
		assertEquals(10, m.getCountAtRow(0));
		assertEquals(2, m.getCountAtRow(1));

		// Choosing only the parent also chooses its five children, rows 1 to 5.
		m.setChooseOnly(Arrays.asList(0));
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2, 3, 4, 5)), new HashSet<Integer>(Arrays.asList(m.getChosenRows())));
		assertTrue(m.isRawValueContainedInChosenRows(3));
		// 15 lies in an unchosen bucket.
		assertFalse(m.isRawValueContainedInChosenRows(15));

		// Unticking child row 2 also unticks parent row 0, while the other children stay chosen.
		m.untickSelected(Arrays.asList(2));
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 3, 4, 5)), new HashSet<Integer>(Arrays.asList(m.getChosenRows())));
		// Reticking the child chooses the parent again, since all its children are now chosen.
		m.tickSelected(Arrays.asList(2));
		assertTrue(m.isRowChosen(0));
	}

	@Test
	public void weekOfASundayEndsOnThatSunday() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.US); // weeks start on Sunday here
		try {
			Date sunday = Timestamp.valueOf("2020-09-06 00:00:00"), last = Timestamp.valueOf("2020-10-20 00:00:00");
			Bucket<Date>[] wb = new DateBucketFactory(Date.class, "none").createBucketsFromData(new ArrayDataStore<Date>("w", new Date[] { sunday, last }));
			// Starting from a Sunday, the first week bucket ends on that Sunday, so the following
			// Monday is outside it.
			assertFalse(wb[0].contains(Timestamp.valueOf("2020-09-07 00:00:00")));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void splitKeepsTheChosenRowsBelow() {
		Integer[] data = IntStream.range(0, 50).boxed().toArray(Integer[]::new);
		IntegerHistogramTableModel m = new IntegerHistogramTableModel("n", new ArrayDataStore<Integer>("n", data),
				new IntegerBucketFactory(NumberFormat.getIntegerInstance(), "none"));
		m.setAllChosen();
		m.untickSelected(Arrays.asList(3)); // [30 ... 40)
		// Inserting children under row 0 shifts the rows below it down, and their chosen state
		// must move with them: 45 stays chosen and 35 stays unchosen.
		m.insertNextLevelBuckets(0);
		assertTrue(m.isRawValueContainedInChosenRows(45));
		assertFalse(m.isRawValueContainedInChosenRows(35));
	}
}
