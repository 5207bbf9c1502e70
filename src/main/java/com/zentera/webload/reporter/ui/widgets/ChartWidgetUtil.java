/*
 * Converts a Date into an OLE automation day number, unpacks a float into an SWT RGB and packs one
 * back, and maps severity codes 1 to 4 to float values and marker image paths. getRGBVal builds
 * the float as red + green*256 + blue*65536, and getRGBObject reads that layout back. Marker paths
 * are built from the GALLERY_PATH preference on first request and kept in static fields for later
 * calls. getRatio rescales a ratio by powers of ten.
 */
package com.zentera.webload.reporter.ui.widgets;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.enums.ValidationSeverity;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.graphics.RGB;

public class ChartWidgetUtil
{
    /**
     * Cumulative days before each month of a common year, indexed by the zero-based
     * Calendar.MONTH; the last entry, 365, is the year total.
     */
    private static int[] rgMonthDays = new int[] {
                                           0, 31, 59, 90, 120, 151, 181, 212,
                                           243, 273, 304, 334, 365
                                       };

    /**
     * Marker paths per severity: null until getMarkerfFromSeverity first builds them, then reused
     * for the rest of the run.
     */
    private static String errorIconPath;
    private static String warnIconPath;
    private static String infoIconPath;
    private static String fatalIconPath;


    /**
     * function which converts java date to OLE automation date
     *
     * @param startTime
     */
    public static double getOleDate( Date startTime )
    {
        // Fields are read in the default time zone, and milliseconds are dropped, so the time
        // fraction has whole-second resolution.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( startTime );
        int wYear = calendar.get( Calendar.YEAR );
        int wMonth = calendar.get( Calendar.MONTH );
        int wDay = calendar.get( Calendar.DAY_OF_MONTH );
        int wHour = calendar.get( Calendar.HOUR_OF_DAY );
        int wMinute = calendar.get( Calendar.MINUTE );
        int wSecond = calendar.get( Calendar.SECOND );
        // Divisible by 4, except centuries not divisible by 400: 2000 is leap, 1900 is not. Trace
        // for 1900-01-01: the year term gives 693960, there is no leap adjustment, adding day 1
        // and subtracting 693959 gives 2.
        boolean bLeapYear = ( ( ( wYear & 3 ) == 0 ) && ( ( wYear % 100 != 0 ) || ( wYear % 400 == 0 ) ) );

        // Start with number years
        long nDate = ( wYear * 365L ) + ( wYear / 4 ) - ( wYear / 100 ) + ( wYear / 400 );

        // Add number days to month
        nDate += rgMonthDays[wMonth];

        // In a leap year, in January and February, take one day off
        if ( ( wMonth <= 1 ) && bLeapYear )
        {
            // The year term already counts this year's leap day, which has not yet occurred before
            // March. Trace for 2000-01-01: 730485, minus 1, plus day 1, minus 693959 gives 36526.
            nDate -= 1;
        }

        // Add day of month
        nDate += wDay;

        // Finally subtract days up to 12/30/1899, the OLE epoch
        nDate -= 693959L;

        // Time of day as a fraction of 86400 seconds: 06:00:00 gives 0.25.
        double dblTime = ( ( wHour * 3600L ) + ( wMinute * 60L ) + wSecond ) / 86400.0;

        double dtDest;
        // Before the epoch the day count is negative and the fraction is subtracted, so time moves
        // away from zero: day -1 at 06:00 gives -1.25.
        if ( nDate >= 0 )
        {
            dtDest = nDate + dblTime;

        }
        else
        {
            dtDest = nDate - dblTime;
        }
        return dtDest;
    }


    /**
     * Calculate RGB through value
     *
     * @param RGBVal
     */
    public static RGB getRGBObject( float RGBVal )
    {
        // Red is the low byte, green the next and blue the third, matching getRGBVal. Input
        // outside 0..16777215 makes every channel -1, which SWT's RGB constructor rejects with
        // IllegalArgumentException.
        int red = getRGB( RGBVal, 1 );
        int green = getRGB( RGBVal, 2 );
        int blue = getRGB( RGBVal, 3 );

        RGB rgb = new RGB( red, green, blue );
        return rgb;
    }


    /**
     * get one of the RGB - red(1), green(2) or blue(3)
     *
     * @param RGBVal
     * @param num
     */
    private static int getRGB( float RGBVal, int num )
    {
        if ( num > 0 && num < 4 )
        {
            // first check RGBVal is valid
            if ( RGBVal > -1 && RGBVal < 16777216 )
            {
                // Dividing by 256^(num-1) shifts the wanted byte down, and the mask keeps it. For
                // 513, red is 513&0xFF=1, green is (int)(513/256)=2 and blue is 0. A float holds
                // every integer below 2^24 exactly, so values in range convert without loss.
                return ( (int) ( RGBVal / ( Math.pow( 256d, ( num - 1 ) ) ) ) ) & 0xFF;
            }
        }

        return -1;
    }


    /**
     * Inverse of getRGBObject: RGB(1, 2, 0) gives 513, and the largest result, 16777215, is still
     * exact in a float.
     */
    public static float getRGBVal( RGB rgb )
    {
        return rgb.red + ( rgb.green * 256 ) + ( rgb.blue * 65536 );
    }


    /**
     * The float arguments select SWT's hue/saturation/brightness constructor, so each line prints
     * the packed value of a colour at hue 186 or 280 with the given saturation and brightness.
     */
    public static void main( String[] args )
    {

        System.out.format( "red 1: %.1f\n", getRGBVal( new RGB( 186, 1, .7f ) ) );
        System.out.format( "red 2: %.1f\n", getRGBVal( new RGB( 186, 1, .85f ) ) );
        System.out.format( "red 3: %.1f\n", getRGBVal( new RGB( 186, 1, 1f ) ) );
        System.out.format( "red 4: %.1f\n", getRGBVal( new RGB( 186, .6f, 1 ) ) );
        System.out.format( "red 5: %.1f\n", getRGBVal( new RGB( 186, .3f, 1 ) ) );

        System.out.format( "yellow 1: %.1f\n", getRGBVal( new RGB( 280, 1, .7f ) ) );
        System.out.format( "yellow 2: %.1f\n", getRGBVal( new RGB( 280, 1, .85f ) ) );
        System.out.format( "yellow 3: %.1f\n", getRGBVal( new RGB( 280, 1, 1f ) ) );
        System.out.format( "yellow 4: %.1f\n", getRGBVal( new RGB( 280, .6f, 1 ) ) );
        System.out.format( "yellow 5: %.1f\n", getRGBVal( new RGB( 280, .4f, 1 ) ) );
        System.out.format( "yellow 6: %.1f\n", getRGBVal( new RGB( 280, .2f, 1 ) ) );

    }


    // Severity: 3 error, 2 warning, 1 info, 4 fatal
    public static float getBackgroundColorfFromSeverity( int severity )
    {
        // Any code other than 1 to 4 returns 0.
        if ( severity == 3 )
        {
            return 11777023f;
        }
        if ( severity == 2 )
        {
            return 13434879f;
        }
        if ( severity == 1 )
        {
            return 13434579f;
        }
        if ( severity == 4 )
        {
            return 8021417f;
        }
        return 0f;
    }


    /**
     * Code 4 returns the same value here as in getBackgroundColorfFromSeverity; unmatched codes
     * return 0.
     */
    public static float getColorfFromSeverity( int severity )
    {
        if ( severity == 3 )
        {
            return 8421631f;
        }
        if ( severity == 2 )
        {
            return 6742770f;
        }
        if ( severity == 1 )
        {
            return 10092441f;
        }
        if ( severity == 4 )
        {
            return 8021417f;
        }
        return 0f;
    }


    public static String getMarkerfFromSeverity( int severity )
    {
        // Each path is GALLERY_PATH plus a fixed backslash-separated folder and the severity's
        // resource name. It is built once, so a later change to the preference is not picked up
        // while a cached value exists.
        if ( severity == 3 )
        {
            if ( errorIconPath == null )
            {
                errorIconPath = Activator.getDefault().getPreferenceStore().getString( "GALLERY_PATH" ) + "\\_System Templates\\Default Custom Template\\Resources\\" + ValidationSeverity.ERROR.getJasperResourceName();
            }
            return errorIconPath;
        }
        if ( severity == 2 )
        {
            if ( warnIconPath == null )
            {
                warnIconPath = Activator.getDefault().getPreferenceStore().getString( "GALLERY_PATH" ) + "\\_System Templates\\Default Custom Template\\Resources\\" + ValidationSeverity.WARN.getJasperResourceName();
            }
            return warnIconPath;
        }
        if ( severity == 1 )
        {
            if ( infoIconPath == null )
            {
                infoIconPath = Activator.getDefault().getPreferenceStore().getString( "GALLERY_PATH" ) + "\\_System Templates\\Default Custom Template\\Resources\\" + ValidationSeverity.INFO.getJasperResourceName();
            }
            return infoIconPath;
        }
        if ( severity == 4 )
        {
            if ( fatalIconPath == null )
            {
                fatalIconPath = Activator.getDefault().getPreferenceStore().getString( "GALLERY_PATH" ) + "\\_System Templates\\Default Custom Template\\Resources\\" + ValidationSeverity.FATAL.getJasperResourceName();
            }
            return fatalIconPath;
        }
        // Unmatched codes return NONE's resource name alone, without the gallery folder prefix,
        // and nothing is cached.
        return ValidationSeverity.NONE.getJasperResourceName();
    }


    /**
     * Scales the ratio by ten until it is at least one; a result of 5 or 2 is reduced to 1.
     */
    public static Double getRatio( Double scaleRatio )
    {
        // The first multiplication is unconditional: 1.5 returns 15.0 without looping, and 0.2
        // becomes 2.0, which the branch below reduces to 1.0.
        Double formatRatio = new Double( scaleRatio * 10 );
        int divider = 10;
        // Needs a positive ratio: zero or a negative value stays below one, so the loop does not
        // end.
        while( formatRatio < 1 )
        {
            formatRatio = formatRatio * 10;
            divider = divider * 10;
        }
        // The comparison is exact, so only a value that scales to exactly 5 or 2 is reduced.
        if ( formatRatio == 5d )
        {
            formatRatio = formatRatio / 5d;
            divider = divider / 5;
        }
        else if ( formatRatio == 2d )
        {
            formatRatio = formatRatio / 2d;
            divider = divider / 2;
        }

        return formatRatio;
    }

}
