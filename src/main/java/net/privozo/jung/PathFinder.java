package net.privozo.jung;

import edu.uci.ics.jung.graph.Graph;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections15.Closure;

/**
 * Finds all simple paths between two vertices of a graph.
 */
public class PathFinder<V, E> {
  public static <V,E> void findPathsBetween(Graph<V, E> graph,V start,V end, Closure<List<V>> emitter) {
    net.privozo.jung.PathFinder<V, E> pf = new PathFinder<V, E>(graph);

    pf.findPath(start, end, emitter);
  }
  
  /**
   * Shared search state: one instance must not run two searches at once, and findPath resets it on
   * every call.
   */
  private LinkedList<V> path = new LinkedList<V>();

  private Set<V> visited = new HashSet<V>();

  private Graph<V, E> graph;

  // attributes for collecting statistics
  private int iterations = 0;
  private int maxDepth = 0;

  public PathFinder(Graph<V, E> g) {
    this.graph = g;
  }

  public int getIterations() {
    return iterations;
  }

  public int getMaxDepth() {
    return maxDepth;
  }

  /**
   * This method returns a List of paths between begin and end node
   * 
   * @param begin
   * @param end
   * @return List of List
   */
  public List<List<V>> getPaths(V begin, V end) {
      final List<List<V>> result = new ArrayList<List<V>>();
      
      findPath(begin, end, new Closure<List<V>>() {
            public void execute(List<V> input) {
              // Copied because the emitted list is a read-only view of the live path, which
              // changes once execute returns.
              result.add(new ArrayList<V>(input));
          }
      });

      return result;
  }

  /**
   * This method can be used to find paths between begin and end node.
   * 
   * @param begin
   * @param end
   * @param emitter
   *            Emitter which is executed by every found path.
   * @return Point : x= iterations, y = maxDepth
   */
  public Point findPath(final V begin, final V end,
      final Closure<List<V>> emitter) {
    path.clear();
    visited.clear();
    iterations = 0;
    maxDepth = 0;
    findPathImpl(1, begin, end, emitter);
    return new Point(iterations, maxDepth);
  }

  private void findPathImpl(int pDeep, V cur, V end,
      final Closure<List<V>> emitter) {
    iterations++;
    if (pDeep > maxDepth) {
      maxDepth = pDeep; 
    }

    path.add(cur);
    visited.add(cur);
    
    // The search stops at end, so no emitted path passes through it; when begin equals end, the
    // one path emitted is just [begin].
    if(cur.equals(end)) {
        emitter.execute(Collections.unmodifiableList(path));
    } else {
        for(V neighbour : graph.getNeighbors(cur))
            if(neighbour!=cur && !visited.contains(neighbour)) 
                findPathImpl(pDeep+1, neighbour, end, emitter);
    }
    
    // Backtracking frees cur so other branches can use it, while visited keeps every emitted path
    // simple.
    path.removeLast();
    visited.remove(cur);
  }
}
