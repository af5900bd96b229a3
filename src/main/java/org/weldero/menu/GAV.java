package org.weldero.menu;

/**
 * Maven coordinates that a menu element links to, from its groupId, artifactId, version and
 * classifier attributes. Any of them may be null.
 */
public class GAV {

	private final String groupId;
	private final String artifactId;
	private final String version;
	private final String classifier;

	public GAV(String groupId, String artifactId, String version, String classifier) {
		this.groupId = groupId;
		this.artifactId = artifactId;
		this.version = version;
		this.classifier = classifier;
	}

	public String getArtifactId() {
		return artifactId;
	}
}
