package net.norvoto.ws.statistics;

/**
 * A statistic of first importance, listed in bold.
 */
public abstract class StatisticsMainComponent extends StatisticsComponent {

    public StatisticsMainComponent(String key, String name) {
        super(key, name);
    }
}
