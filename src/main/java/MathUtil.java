/*
 * Small integer helpers: a random value from a generator seeded with the current time, absolute
 * value, an integer distance, and an in-place sort of points by y.
 */
import java.util.Date;
import java.util.Random;

public final class MathUtil {
    private static Random random = new Random((new Date()).getTime());

    /**
     * random.nextInt() % 6 lies in -5..5, so after abs the result is 101 to 106.
     */
    public static int randomOffset(int x, int y) {
        return 101 + abs(random.nextInt() % 6);
    }

    /**
     * Integer.MIN_VALUE has no positive counterpart, so it comes back negative.
     */
    public static int abs(int x) {
        if (x < 0)
            return -x;
        else
            return x;
    }

    // integer distance via binary search on the squared distance, capped at 501
    public static int distance(int x, int y, int u, int v) {
        // Example: (0,0) to (3,5) gives 34. The search narrows to low 5 and high 6, and since 36 -
        // 34 is less than 34 - 25 it returns 6, the nearest integer; a tie returns high.
        int squared = (x - u) * (x - u) + (y - v) * (y - v);
        if (squared <= 0)
            return 0;
        if (squared == 1)
            return 1;
        if (250000 < squared)
            return 501;
        int low = 0;
        int high = 500;
        while (low * low != squared) {
            if (high * high == squared)
                return high;
            if (high - low < 2)
                if (high * high - squared > squared - low * low)
                    return low;
                else
                    return high;
            int mid = (high - low) / 2 + low;
            int midSquare = mid * mid;
            if (midSquare == squared)
                return mid;
            if (midSquare > squared)
                high = mid;
            else if (midSquare < squared)
                low = mid;
        }
        return low;
    }

    /**
     * Bubble sort ascending on index 1 that swaps only the first two entries of each row. Each
     * pass carries the smallest remaining y to position i. A pass with no swap ends the sort, so
     * rows with equal ys keep their order.
     */
    public static void sortByY(int points[][]) {
        int tmp[] = new int[2];
        int i = 0;
        do {
            if (i >= points.length - 1)
                return;
            boolean noChange = true;
            int j = points.length - 2;
            do {
                if (j < i)
                    break;
                if (points[j + 1][1] < points[j][1]) {
                    noChange = false;
                    tmp[0] = points[j + 1][0];
                    tmp[1] = points[j + 1][1];
                    points[j + 1][0] = points[j][0];
                    points[j + 1][1] = points[j][1];
                    points[j][0] = tmp[0];
                    points[j][1] = tmp[1];
                }
                j--;
            } while (true);
            if (noChange)
                return;
            i++;
        } while (true);
    }
}
