/**
 * Integer sine and cosine read from a table of 0..90 degrees scaled to 256, with other angles
 * folded into that range by quadrant symmetry, plus an in-place bubble sort for int arrays.
 * Callers divide results by 256, or shift right by 8, to get real-valued amounts.
 */
public final class TrigTable
{
    public static final int sin(int degree)
    {
        // The remainder keeps the sign of degree, so abs gives 0..359 and sign restores odd
        // symmetry. sin(-30) gives -127, and sin(200) falls in the third quadrant and gives
        // -sinTable[20] = -87.
        int sign = (degree < 0) ? -1 : 1;
        int index = Math.abs(degree % 360);
        if (index <= 90)
        {
            return sign * sinTable[index];
        } else if (index <= 180)
        {
            return sign * sinTable[180 - index];
        } else if (index <= 270)
        {
            return -sign * sinTable[index - 180];
        } else
        {
            return -sign * sinTable[360 - index];
        }
    }

    public static final int cos(int degree)
    {
        // Shifting by 90 degrees turns sine into cosine; cos(0) gives sin(90) = 256.
        return sin(degree + 90);
    }

    /**
     * In-place bubble sort; a negative order sorts descending, anything else ascending. An empty
     * array is left untouched.
     */
    public static final void sortArray(int data[], int order)
    {
        // Each pass moves the largest value (or the smallest when descending) to position i, and i
        // shrinks until it is below 0. An empty array starts at -1 and stops at once.
        int i = data.length - 1;
        do
        {
            if (i < 0)
            {
                break;
            }
            for (int j = 0; j < i; j++)
            {
                if ((order < 0 ? data[j] < data[j + 1] : data[j] > data[j + 1]))
                {
                    int swap = data[j];
                    data[j] = data[j + 1];
                    data[j + 1] = swap;
                }
            }

            i--;
        } while (true);
    }

    // Sine of 0..90 degrees, scaled so that sin(90) = 256.
    private static final short sinTable[];

    static 
    {
        sinTable = (new short[] 
                { 
            0, 4, 8, 13, 17, 22, 26, 31, 35, 40,
            44, 48, 53, 57, 61, 66, 70, 74, 79, 83,
            87, 91, 95, 100, 104, 108, 112, 116, 120, 124,
            127, 131, 135, 139, 143, 146, 150, 154, 157, 161,
            164, 167, 171, 174, 177, 181, 184, 187, 190, 193,
            196, 198, 201, 204, 207, 209, 212, 214, 217, 219,
            221, 223, 226, 228, 230, 232, 233, 235, 237, 238,
            240, 242, 243, 244, 246, 247, 248, 249, 250, 251,
            252, 252, 253, 254, 254, 255, 255, 255, 255, 255,
            256
                }
                );
    }

}
