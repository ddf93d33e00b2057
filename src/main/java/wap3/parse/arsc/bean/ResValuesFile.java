/*
 * Ordered list of resources; additions keep their order, duplicates included, and listResources
 * returns the live list.
 */
package wap3.parse.arsc.bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The resources of one type in one configuration, as values/<type>s.xml would hold them.
 */
public class ResValuesFile {
	private final List<ResResource> mResources = new ArrayList<ResResource>();

	public void addResource(ResResource res) {
		mResources.add(res);
	}

	public Collection<ResResource> listResources() {
		return mResources;
	}
}
