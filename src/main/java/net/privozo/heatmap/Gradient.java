package net.privozo.heatmap;

import java.awt.Color;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * One of the 'gradient' graphics used to interpolate between scales of cell
 * values.
 * 
 */
public class Gradient
{
	/**
	 * Create a gradient array of the given length, and interpolate values
	 * between the first and the last colour
	 * 
	 * @param c1 first colour, of the gradient (i.e. most negative values)
	 * @param c2 second colour, of the gradient (i.e. most positive values)
	 * @param gradations The number of positions along the gradient - usually
	 *            corresponds to the number of pixels
	 * @return the computed gradient as an array of interpolated colours
	 */
	public static Color[] createGradient(Color c1, Color c2, int gradations)
	{
		final int r1 = c1.getRed();
		final int g1 = c1.getGreen();
		final int b1 = c1.getBlue();
		final int a1 = c1.getAlpha();

		final int r2 = c2.getRed();
		final int g2 = c2.getGreen();
		final int b2 = c2.getBlue();
		final int a2 = c2.getAlpha();

		final int newR = 0;
		final int newG = 0;
		final int newB = 0;
		final int newA = 0;

		// A negative gradations throws NegativeArraySizeException; zero gives an empty array.
		Color[] gradient = new Color[gradations];

		for (int i = 0; i < gradations; i++)
		{
			// The last entry uses rate (gradations-1)/gradations. With 500 gradations the final
			// rate is 0.998, so it stops one step short of c2. Each channel is truncated to int.
			double rate = (double) i / gradations;
			gradient[i] = new Color((int) (r1 + rate * (r2 - r1)),
					(int) (g1 + rate * (g2 - g1)), (int) (b1 + rate * (b2 - b1)),
					(int) (a1 + rate * (a2 - a1)));
		}

		return gradient;
	}

	/**
	 * Create an interpolated gradient that spans multiple input colours. The
	 * gradient will create a gradient of <code>length</code> entries which span
	 * the input colours. The length will be divided evenly among each
	 * component gradient.
	 * 
	 * @param theColors an array of colors used as the control points for the
	 *            gradient
	 * @param gradations The total number of grades (usually pixels). This
	 *            number should be evenly divisable by the number of elements in
	 *            theColors - 1
	 * @return an array of interpolated colours
	 */
	public static Color[] createMultiGradient(Color[] theColors,
	                                          int gradations)
	{
		// Our multigradient is going to be made up of multiple smaller
		// gradients.
		// The number of smaller gradients will be the number of colors passed
		// in minus 1
		int numGradients = theColors.length - 1;

		// Next free slot in grad.
		int count = 0;
		Color[] memberGradient;
		// Each segment gets gradations / numGradients entries, rounded down. For example, 500
		// entries over 3 segments give 166 each, 498 in all.
		Color[] grad = new Color[gradations];

		if (numGradients <= 0)
		{ // We need 2 or more colors to make a gradient
			throw new IllegalArgumentException(
					"You must pass in at least 2 colors in the array!");
		}

		// For each small gradient
		for (int i = 0; i < numGradients; i++)
		{
			// Get a color gradient for the 2 colours between which this
			// component gradient lies
			memberGradient = createGradient(theColors[i], theColors[i + 1],
					gradations / numGradients);
			// And append this mini-gradient to the list
			for (int j = 0; j < memberGradient.length; j++)
			{
				grad[count++] = memberGradient[j];
			}
		}

		// Some rounding errors could leave us a couple of spots left over
		// If they are left over, just repeat the last color
		if (count < gradations)
		{
			// Continuing that example, entries 498 and 499 take the last control colour.
			for (; count < gradations; count++)
			{
				grad[count] = theColors[theColors.length - 1];
			}
		}

		return grad;
	}

	/**
	 * Returns an ImageIcon, or null if the path was invalid.
	 */
	public static ImageIcon createImageIcon(String path)
	{
		// A relative path resolves against this class's package, so "images/..." is looked up
		// under net/privozo/heatmap.
		URL imgURL = Gradient.class.getResource(path);
		if (imgURL != null)
		{
			return new ImageIcon(imgURL);
		} else
		{
			System.err.println("Couldn't find file: " + path);
			// Callers must handle a null icon.
			return null;
		}
	}

	/**
	 * The list of built-in Gradients.
	 */
	private static Map<Builtin, Gradient> BUILTIN_GRADIENTS = new LinkedHashMap<Builtin, Gradient>();

	/**
	 * Results follow the declaration order of the constants below, because the map is a
	 * LinkedHashMap. Builtin values without a Gradient constant, such as GRADIENT_MAROON_TO_GOLD,
	 * are not listed.
	 */
	public static Gradient[] values()
	{
		final Collection<Gradient> built = BUILTIN_GRADIENTS.values();
		Gradient[] result = new Gradient[built.size()];
		result = built.toArray(result);
		return result;
	}

	/**
	 * These must stay below BUILTIN_GRADIENTS. Their constructor adds to that map, which would
	 * still be null if it were declared after them.
	 */
	public static Gradient BLACK_TO_WHITE = new Gradient("Black to White",
			Builtin.GRADIENT_BLACK_TO_WHITE);
	public static Gradient BLUE_TO_RED = new Gradient("Blue to Red",
			Builtin.GRADIENT_BLUE_TO_RED);
	public static Gradient GREEN_YELLOW_ORANGE_RED = new Gradient(
			"Green,Yellow,Orange,Red",
			Builtin.GRADIENT_GREEN_YELLOW_ORANGE_RED);
	public static Gradient HEAT = new Gradient("Heat",
			Builtin.GRADIENT_HEAT);
	public static Gradient HOT = new Gradient("Hot",
			Builtin.GRADIENT_HOT);
	public static Gradient RAINBOW = new Gradient("Rainbow",
			Builtin.GRADIENT_RAINBOW);
	public static Gradient RED_TO_GREEN = new Gradient("Red to Green",
			Builtin.GRADIENT_RED_TO_GREEN);
	public static Gradient RED_ORANGE_YELLOW = new Gradient(
			"Red, Orange, Yellow", Builtin.GRADIENT_ROY);

	private final String name;
	private final String imageName;
	private ImageIcon imageIcon;
	private final Color[] colours;

	private Gradient(String name, Builtin builtin)
	{
		// The image name is the builtin name without its "GRADIENT_" prefix
		this(name, builtin.name().substring(
				Builtin.GRADIENT_BLACK_TO_WHITE.name().indexOf('_') + 1) + ".gif",
				builtin.colours);
		// For example, GRADIENT_BLUE_TO_RED gets the image name BLUE_TO_RED.gif, which
		// getImageIcon loads as images/GRADIENT_BLUE_TO_RED.gif.
		BUILTIN_GRADIENTS.put(builtin, this);
	}

	public Gradient(String name, String imageName, Color[] colours)
	{
		this.name = name;
		this.imageName = imageName;
		this.colours = colours;
	}

	public String toString()
	{
		return name;
	}

	public Color[] getColours()
	{
		// Returns the stored array. For built-ins this is the Builtin constant's own array, shared
		// by all users.
		return colours;
	}

	public ImageIcon getImageIcon()
	{
		// Loaded on first use. A missing image leaves the field null, so every call retries and
		// logs again.
		if (imageIcon == null)
			imageIcon = createImageIcon("images/GRADIENT_" + imageName);
		return imageIcon;
	}

	public String getName()
	{
		return name;
	}

	public enum Builtin
	{
		/**
		 * Each constant builds its 500-entry colour array when Builtin is initialised.
		 */
		GRADIENT_MAROON_TO_GOLD(createGradient(new Color(160, 0, 0), new Color(
				255, 255, 0), 500)), GRADIENT_BLUE_TO_RED(createGradient(
				Color.BLUE, Color.RED, 500)), GRADIENT_BLACK_TO_WHITE(
				createGradient(Color.BLACK, Color.WHITE, 500)), 
				GRADIENT_RED_TO_GREEN(
				createGradient(Color.RED, Color.GREEN, 500)), GRADIENT_GREEN_YELLOW_ORANGE_RED(
				createMultiGradient(new Color[] { Color.green, Color.yellow,
						Color.orange, Color.red }, 500)), GRADIENT_RAINBOW(
				createMultiGradient(new Color[] { new Color(181, 32, 255),
						Color.blue, Color.green, Color.yellow, Color.orange,
						Color.red }, 500)), GRADIENT_HOT(
				createMultiGradient(
						new Color[] { Color.black, new Color(87, 0, 0),
								Color.red, Color.orange, Color.yellow,
								Color.white }, 500)), GRADIENT_HEAT(
				createMultiGradient(
						new Color[] { Color.black, new Color(105, 0, 0),
								new Color(192, 23, 0), new Color(255, 150, 38),
								Color.white }, 500)), GRADIENT_ROY(
				createMultiGradient(new Color[] { Color.red, Color.orange,
						Color.yellow }, 500));

		public final Color[] colours;

		private Builtin(Color[] colours)
		{
			this.colours = colours;
		}
	}

}
