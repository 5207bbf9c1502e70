/*
 * Holds the root of a statistics tree, whose children are Generator nodes built from flat rows by
 * addStstistic. Consecutive rows with the same generator name go into one Generator. Callers then
 * resolve statistics in one of two ways: getMeasurementElements looks up existing
 * MeasurementElements by exact agenda, measurement and statistic names, and findMeasurementMatchs
 * creates new MeasurementElements from the regex patterns in MeasurementMatch objects. Both walk
 * the same generators list, and that list is filled only by addStstistic.
 */
package com.zentera.webload.reporter.model.statistics;

import com.zentera.webload.reporter.model.interfaces.IStatistic;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatisticDefinition  implements IStatistic
{
	private ArrayList<IStatistic> generators;
	/**
	 * Starts as a generator that is not in generators; it only gives addStstistic something to
	 * compare the first row's name against, and is replaced once a different name arrives.
	 */
	private Generator currentGenerator = new Generator("" , this);
	
	public StatisticDefinition() {
		generators = new ArrayList<IStatistic>();
	}
	
	
	@Override
	public ArrayList<IStatistic> getChildren() {
		return generators;
	}

	@Override
	public IStatistic getParent() {
		return null;
	}

	@Override
	public boolean hasChildren() {
		if (generators.size() > 0) 
			return true;
		return false;
	}
	
	/**
	 * A new Generator is added only when generatorname differs from currentGenerator's toString(),
	 * so rows must arrive grouped by generator: names A, A, B, A produce three generators (A, B,
	 * A), and lookups by name then find only the first A.
	 */
	public void addStstistic(String generatorname, int measurementid, String measurementname, String measurementtype, int id) {
		if(!generatorname.equals(currentGenerator.toString())) {
			currentGenerator = new Generator(generatorname, this);
			generators.add(currentGenerator);
		}
		currentGenerator.addMeasurement(measurementid, measurementname, measurementtype, id);
	}
	
	
	@Override
	public String toString() {
		return "StatisticDefinition";
	}

	
	/**
	 * Linear search by toString() equality where the first match wins and null means no match; the
	 * casts assume every child is a Generator, which holds because addStstistic is the only
	 * writer.
	 */
	public IStatistic getAgendaByName(String agendaName) {
		for (IStatistic generator : generators) {
			if (((Generator)generator).toString().equals(agendaName))
				return (Generator)generator;
		}
		return null;
	}
	
	/**
	 * A null name returns the live generators list itself, so changes a caller makes to it change
	 * the tree. Otherwise String.matches needs the whole name to match the regex: "Agenda.*"
	 * matches "Agenda1" but "Agenda" does not.
	 */
	public ArrayList<IStatistic> findAgendas(String agendaName)
	{
		if (agendaName == null)
			return generators;
		
		ArrayList<IStatistic> foundAgendas = new ArrayList<IStatistic>();
		
		for (IStatistic generator : generators) {
			if (((Generator)generator).toString().matches(agendaName))
				foundAgendas.add(generator);
		}
		return foundAgendas;
	}
	
	/**
	 * Copies generators and then calls retainAll, so the result keeps the tree's order rather than
	 * the argument's order, and membership is decided by Generator.equals.
	 */
	public Object[] getAgendaElements(List<Generator> agendas) {
		ArrayList<IStatistic> generatorsElements = new ArrayList<IStatistic>(generators);
		generatorsElements.retainAll(agendas);
		return generatorsElements.toArray();
	}
	
	/**
	 * Each element is resolved through agenda, measurement and statistic names in that order; the
	 * first step that fails puts the element in notFoundList (when that list is non-null) and
	 * skips it. The result follows the input order, leaving out elements that were not found.
	 */
	public ArrayList<IStatistic> getMeasurementElements(List<MeasurementElement> measurementsList, List<MeasurementElement> notFoundList)
	{
		ArrayList<IStatistic> statistics = new ArrayList<IStatistic>();	
		if (measurementsList == null)
			return statistics;
		Generator generator;
		Measurement measurement;
		StatisticsType statisticsType;
		for (MeasurementElement measurementElement : measurementsList) {
			
			generator = (Generator) getAgendaByName(measurementElement.getAgendaName());
			if (generator == null) {
				if (notFoundList != null) {
					notFoundList.add(measurementElement);
				}
				continue;
			}
			measurement = (Measurement) generator.getMeasurementByName(measurementElement.getMeasurementName());
			if (measurement == null) {
				if (notFoundList != null) {
					notFoundList.add(measurementElement);
				}
				continue;
			}
			
			statisticsType = measurement.getStatisticsType(measurementElement.getStatistics());
			
			if (statisticsType == null) {
				if (notFoundList != null) {
					notFoundList.add(measurementElement);
				}
				continue;
			}
			statistics.add(statisticsType);
			
			// Resolution changes the caller's element in place, so only elements that passed all
			// three lookups are bound to a measurement.
			measurementElement.resolveTo(measurement, statisticsType);
		}
		return statistics;
	}
	
	/**
	 * For each match, a null or regex agenda name selects generators through findAgendas, then
	 * groups are selected by group name, then an optional measurement-name regex filters the
	 * measurements. Every hit appends a new MeasurementElement to measurementsList and its
	 * statistic to the result, so a measurement hit by two matches appears twice.
	 */
	public ArrayList<IStatistic> findMeasurementMatchs(List<MeasurementElement> measurementsList, List<MeasurementMatch> matchList) {
		ArrayList<IStatistic> statistics = new ArrayList<IStatistic>();	
		for (MeasurementMatch measurementMatch : matchList) {

			// Compiled once per match so the regex is not recompiled for every measurement.
			Pattern measurementNamePattern = null;
			if (measurementMatch.hasMeasurementName()) 
				measurementNamePattern = Pattern.compile(measurementMatch.getMeasurementName());
			
			ArrayList<IStatistic> generators = findAgendas(measurementMatch.getAgendaName());

			for (IStatistic generator : generators) {
				ArrayList<IStatistic> measurementGroups =  ((Generator)generator).findMeasurementGroups(measurementMatch.getGroupName());

				for (IStatistic measurementGroup : measurementGroups) {
					ArrayList<IStatistic> measurements = ((MeasurementGroup)measurementGroup).getChildren();
					for (IStatistic measurementStatistics : measurements) {
						Measurement measurement = (Measurement)measurementStatistics;
						Matcher matcher = null;
						if (measurementNamePattern != null) 
							matcher = measurementNamePattern.matcher(measurement.getMeasurementName());
						// With no name pattern the matcher stays null, and every measurement in
						// the group is kept.
						if (matcher != null && !matcher.matches())
								continue;
						
						StatisticsType statisticsType;
						// A null statistics name falls back to the measurement's default statistic
						// instead of a lookup by name.
						if (measurementMatch.getStatistics() == null) {
							statisticsType = measurement.getDefaultStatType();
						}
						else {
							statisticsType = measurement.getStatisticsType(measurementMatch.getStatistics());
						}	
						if (statisticsType != null) {
							statistics.add(statisticsType);
							String uniqueName = null;
							// The first capturing group becomes the unique name: the pattern "Time
							// (.*)" on "Time Login" gives "Login".
							if (matcher != null && matcher.groupCount() >= 1) {
								uniqueName = matcher.group(1);
							}
							MeasurementElement measurementElement = new MeasurementElement(measurement, statisticsType, measurementMatch.getMatchName(), uniqueName, measurementMatch.isHidden());
							measurementsList.add(measurementElement);
						}
					}
				}
			}
		}
		return statistics;
	}

}
