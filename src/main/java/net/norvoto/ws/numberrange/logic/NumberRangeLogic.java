/*
 * Offers static operations on number ranges: building defaults, storing new ranges, loading,
 * incrementing, decrementing, closing, deleting and listing. Every public operation that takes a
 * range first runs argument checks on it. increment, decrement, close and delete then open a
 * transaction and lock NUMBER_RANGE for update. Next they reload the stored record into a fresh
 * object, compare its category with the caller's, and change and store or delete it before
 * committing. NumberRangeException subtypes pass through unchanged and other exceptions are
 * wrapped in InternalErrorException, while the private database helpers turn false results from
 * the entity handler into exceptions.
 */
package net.norvoto.ws.numberrange.logic;

import icon.tango.TangoIcon;

import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.Transaction;
import net.norvoto.ws.numberrange.database.NumberRangeEntityHandler;
import net.norvoto.ws.numberrange.exception.ExsistentPrefixException;
import net.norvoto.ws.numberrange.exception.InternalErrorException;
import net.norvoto.ws.numberrange.exception.NumberRangeException;
import net.norvoto.ws.numberrange.structure.NumberRange;
import net.norvoto.ws.numberrange.structure.NumberRangeCategory;
import net.norvoto.ws.system.Log;

public class NumberRangeLogic {

    /**
     * A private constructor, since every member is static.
     */
    private NumberRangeLogic() {
    }

    public static ImageIcon getIcon(int size) {
        return TangoIcon.get("categories/keywords",size);
    }
    public static ImageIcon getCloseIcon(int size) {
        return TangoIcon.get("apps/gpg",size);
    }

    public static boolean isExistingPrefix(String prefix) {
        return NumberRangeEntityHandler.hasPrefix(prefix);
    }
    
    /**
     * The new range has no id, is open, has four digits and latest 0. The prefix is set last so
     * that createPrefix sees the category, electronic and sample values already filled in.
     */
    public static NumberRange createDefault(boolean electronic, NumberRangeCategory category, boolean sample) {
        NumberRange range = new NumberRange();
        range.category = category;
        range.closed = false;
        range.digits = 4;
        range.electronic = electronic;
        range.latest = 0;
        range.sample = sample;
        range.prefix = NumberRangeUtils.createPrefix(range);
        return range;
    }
    
    /**
     * Accepts only a new range with a null id, an unused prefix, an open state, latest 0 and
     * positive digits.
     */
    public static void store(NumberRange numberRange) throws NumberRangeException  {
        nullParameterCheck(numberRange);
        nullIdCheck(numberRange);
        prefixCheck(numberRange);
        closedCheck(numberRange,"Create number range");
        latestZeroCheck(numberRange);
        positiveDigitsCheck(numberRange);

        try (Transaction transaction = Database.getInstance().createTransaction()) {
            transaction.addLockForUpdate("NUMBER_RANGE");
            prefixCheck(numberRange);

            numberRange.latest = 0;
            
            databaseStore(numberRange,"Create number range");

            transaction.commit();
        } catch (NumberRangeException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new InternalErrorException("Error by increment number range.", exception);
        }
    }

    /**
     * The boolean from databaseLoad is not used here, so a missing record only logs a warning and
     * this method returns normally.
     */
    public static void load(NumberRange numberRange) throws NumberRangeException  {
        nullParameterCheck(numberRange);
        notNullIdCheck(numberRange);

        databaseLoad(numberRange,"Load number range");
    }
    
    /**
     * The work is done on a freshly loaded copy under the lock, so the count starts from the
     * stored latest value and not from the caller's possibly stale one.
     */
    public static void increment(NumberRange numberRange) throws NumberRangeException  {
        nullParameterCheck(numberRange);
        notNullIdCheck(numberRange);

        try (Transaction transaction = Database.getInstance().createTransaction()) {
            transaction.addLockForUpdate("NUMBER_RANGE");
            
            NumberRange storedRange = new NumberRange();
            storedRange.id = numberRange.id;

            if ( ! databaseLoad(storedRange,"Increment number range")) throw new InternalErrorException("Number range not found (Increment number range)");
            // The caller's category must equal the stored one; Objects.equals makes two null
            // categories count as equal.
            categoryCheck(numberRange,storedRange);
            closedCheck(storedRange,"Increment number range");

            storedRange.latest++;

            databaseStore(storedRange,"Increment number range");
            
            transaction.commit();

            // The caller's copy changes only after commit, and takes the stored value. Example:
            // caller 5, stored 7 gives stored 8 and caller 8.
            numberRange.latest = storedRange.latest;
        } catch (NumberRangeException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new InternalErrorException("Error by increment number range.", exception);
        }
    }
    
    /**
     * Follows the same sequence as increment but refuses an empty range.
     */
    public static void decrement(NumberRange numberRange) throws NumberRangeException  {
        nullParameterCheck(numberRange);
        notNullIdCheck(numberRange);

        try (Transaction transaction = Database.getInstance().createTransaction()) {
            transaction.addLockForUpdate("NUMBER_RANGE");

            NumberRange storedRange = new NumberRange();
            storedRange.id = numberRange.id;

            if ( ! databaseLoad(storedRange,"Decrement number range")) throw new InternalErrorException("Number range not found (Decrement number range)");
            categoryCheck(numberRange,storedRange);
            closedCheck(storedRange,"Decrement number range");
            // Keeps latest from going below zero: latest 0 throws, and latest 1 becomes 0.
            emptyCheck(storedRange,"Decrement number range");

            storedRange.latest--;

            databaseStore(storedRange,"Decrement number range");

            transaction.commit();

            numberRange.latest = storedRange.latest;
        } catch (NumberRangeException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new InternalErrorException("Error by decrement number range.", exception);
        }
    }
    
    /**
     * Closing an already closed range throws, because closedCheck runs on the stored copy.
     */
    public static void close(NumberRange numberRange) throws NumberRangeException  {
        nullParameterCheck(numberRange);
        notNullIdCheck(numberRange);

        try (Transaction transaction = Database.getInstance().createTransaction()) {
            transaction.addLockForUpdate("NUMBER_RANGE");

            NumberRange storedRange = new NumberRange();
            storedRange.id = numberRange.id;

            if ( ! databaseLoad(storedRange,"Close number range")) throw new InternalErrorException("Number range not found (Close number range)");
            categoryCheck(numberRange,storedRange);
            closedCheck(storedRange,"Close number range");

            storedRange.closed = true;

            databaseStore(storedRange,"Close number range");

            transaction.commit();

            // The caller's flag is set only after a successful commit.
            numberRange.closed = true;
        } catch (NumberRangeException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new InternalErrorException("Error by delete number range.", exception);
        }
    }

    /**
     * Allowed for a sample range or for a range with latest 0. For example, a non-sample range
     * with latest 3 throws, while a sample range with latest 3 is deleted. The closed flag is not
     * checked.
     */
    public static void delete(NumberRange numberRange) throws NumberRangeException {
        nullParameterCheck(numberRange);
        notNullIdCheck(numberRange);

        try (Transaction transaction = Database.getInstance().createTransaction()) {
            transaction.addLockForUpdate("NUMBER_RANGE");

            NumberRange storedRange = new NumberRange();
            storedRange.id = numberRange.id;

            if ( ! databaseLoad(storedRange,"Delete number range")) throw new InternalErrorException("Number range not found (Delete number range)");
            categoryCheck(numberRange,storedRange);
            sampleOrEmptyCheck(storedRange);

            databaseDelete(storedRange,"Delete number range");

            transaction.commit();
        } catch (NumberRangeException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new InternalErrorException("Error by delete number range.", exception);
        }
    }

    public static List<NumberRange> loadList(boolean onlyOpened, NumberRangeCategory category) {
        return NumberRangeEntityHandler.loadList(onlyOpened, category);
    }

    private static void nullParameterCheck(NumberRange numberRange) throws InternalErrorException {
        if (numberRange == null) throw new InternalErrorException("Number range parameter is null.");
    }

    private static void notNullIdCheck(NumberRange numberRange) throws InternalErrorException {
        if (numberRange.id == null) throw new InternalErrorException("Number range id is null.");
    }

    private static void nullIdCheck(NumberRange numberRange) throws InternalErrorException {
        if (numberRange.id != null) throw new InternalErrorException("Number range id is not null.");
    }

    private static void prefixCheck(NumberRange numberRange) throws NumberRangeException  {
        // A null prefix is looked up as the empty string.
        String normalPrefix = numberRange.prefix == null ? "" : numberRange.prefix;

        if (NumberRangeEntityHandler.hasPrefix(normalPrefix)) throw new ExsistentPrefixException();
    }

    private static void closedCheck(NumberRange numberRange,String operation) throws NumberRangeException  {
        // A closed range accepts no further store, increment, decrement or close.
        if (numberRange.closed) throw new InternalErrorException("Number range is closed ("+operation+")");
    }

    private static void emptyCheck(NumberRange numberRange,String operation) throws NumberRangeException {
        // latest 0 means no number has been counted yet.
        if (numberRange.latest == 0) throw new InternalErrorException("Empty range ("+operation+")");
    }

    private static void latestZeroCheck(NumberRange numberRange) throws NumberRangeException {
        if (numberRange.latest != 0) throw new InternalErrorException("Number range id is nonzero.");
    }

    private static void positiveDigitsCheck(NumberRange numberRange) throws NumberRangeException {
        if (numberRange.digits <= 0) throw new InternalErrorException("Number range digits are zero or negative.");
    }

    private static void categoryCheck(NumberRange numberRange, NumberRange storedumberRange) throws NumberRangeException {
        if ( ! Objects.equals(numberRange.category,storedumberRange.category)) throw new InternalErrorException("Number range category differs.");
    }

    private static void sampleOrEmptyCheck(NumberRange numberRange) throws NumberRangeException {
        // Throws only when the range is both non-sample and non-empty.
        if ( ! numberRange.sample && numberRange.latest != 0)
            throw new InternalErrorException("Non-sample or non-empty number range.");
    }

    /**
     * A false result from the entity handler becomes an exception that names the operation.
     */
    private static void databaseStore(NumberRange range, String operation) throws InternalErrorException  {
        if ( ! Database.getInstance().getEntityHandler().store(range)) {
            throw new InternalErrorException("Storing number range to database ("+operation+")");
        }
    }

    /**
     * A false load is split into two cases. If the record exists, the load itself failed and an
     * exception is thrown. If it is absent, a warning is logged and false is returned, so the
     * caller decides: increment, decrement, close and delete throw "not found", while load goes
     * on.
     */
    private static boolean databaseLoad(NumberRange range, String operation) throws InternalErrorException  {
        if ( ! Database.getInstance().getEntityHandler().load(range)) {
            if (Database.getInstance().getEntityHandler().hasRecordWithId(range.getClass(),range.id)) {
                throw new InternalErrorException("Loading number range from database ("+operation+")");
            } else {
                Log.warning("No "+range.getClass().getSimpleName()+" record with id: "+range.id);

                return false;
            }
        }

        return true;
    }

    /**
     * A false delete result becomes an exception that names the operation.
     */
    private static void databaseDelete(NumberRange range, String operation) throws InternalErrorException  {
        if ( ! Database.getInstance().getEntityHandler().delete(range)) {
            throw new InternalErrorException("Deleting number range from database ("+operation+")");
        }
    }
}
