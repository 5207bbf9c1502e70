/*
 * Evaluates each calculated measurement's JavaScript expression against one row of values. The
 * result is written back into the same row and added to the measurement's running statistics. One
 * engine instance serves all expressions, and a measurement whose script throws is removed so
 * later rows skip it.
 */
package com.zentera.webload.reporter.model.measurement;

import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpressionEngine {

    private ScriptEngine jsEngine;
    private Logger log = LoggerFactory.getLogger(ExpressionEngine.class);
    private List<CalculatedMeasurement> calcMeasurementList;

    public ExpressionEngine(List<CalculatedMeasurement> calcMeasurementList) {
        this.calcMeasurementList = calcMeasurementList;

        final ScriptEngineManager mgr = new ScriptEngineManager();
        // getEngineByName returns null when no JavaScript engine is available.
        jsEngine = mgr.getEngineByName("JavaScript");
    }

    /**
     * values is indexed by series index: mapped slots are read as inputs, and the measurement's
     * own series slot receives the result.
     */
    public void calculate(final Double[] values) {

        final ListIterator<CalculatedMeasurement> it = calcMeasurementList.listIterator();
        while(it.hasNext()) {
            final CalculatedMeasurement calcMeasurement = it.next();

            if (calcMeasurement.getMapping() == null) {
                continue;
            }

            for (final Map.Entry<String, Integer> e : calcMeasurement.getMapping().entrySet()) {
                // Bindings go into the engine's shared scope and are not cleared, so they stay set
                // while later expressions run.
                jsEngine.put(e.getKey(), values[e.getValue()]);
            }

            final String expression = calcMeasurement.getTemplateCalculated().getExpression();
            try {
                final Object eval = jsEngine.eval(expression);
                if (eval instanceof Number) {
                    final Double value = ((Number) eval).doubleValue();
                    // NaN and infinite results, such as a/b with b = 0, leave the output slot
                    // untouched and are not counted.
                    if (!value.isNaN() && !value.isInfinite()) {
                        values[calcMeasurement.getSeriesIndex()] = value;
                        calcMeasurement.addValue(value);
                    }
                } else if (eval != null) {
                    log.error("CalculatedMeasurement " + calcMeasurement + " failed to evaluate, got " + eval + ", " + eval.getClass().getName());

                }
            } catch (ScriptException e) {
                log.error("Script exception evaluating CalculatedMeasurement " + calcMeasurement, e);
                // Removing through the iterator changes the list given to the constructor.
                it.remove();
            }
        }
    }
}
