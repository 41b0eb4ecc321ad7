// Stand-in for MCStats' Metrics, whose server is a statistics service: at start it logs what it
// would send, each graph's plotter names and values, and sends nothing.
package org.mcstats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class Metrics {
	private final Plugin plugin;
	private final List<Graph> graphs = new ArrayList<>();

	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
	}

	public Graph createGraph(String name) {
		Graph graph = new Graph(name);
		graphs.add(graph);
		return graph;
	}

	public void start() {
		for (Graph graph : graphs) {
			StringBuilder line = new StringBuilder("Metrics for " + plugin.getName() + ", " + graph.name + ":");
			for (Plotter plotter : graph.plotters) {
				line.append(' ').append(plotter.name).append('=').append(plotter.getValue());
			}
			Logger.getLogger("Minecraft").info(line.toString());
		}
	}

	public static class Graph {
		private final String name;
		private final List<Plotter> plotters = new ArrayList<>();

		private Graph(String name) {
			this.name = name;
		}

		public void addPlotter(Plotter plotter) {
			plotters.add(plotter);
		}
	}

	public abstract static class Plotter {
		private final String name;

		public Plotter(String name) {
			this.name = name;
		}

		public abstract int getValue();
	}
}
