/*
 * Gson-mapped bundle of a revision number and the Tag list that rules point to by tag id, read and
 * written through same-named accessor pairs. Each setter stores the given reference directly.
 */
package com.welnetra.master.fileclean.config;

import com.google.gson.annotations.SerializedName;
import com.welnetra.data.VersionedData;
import com.welnetra.master.fileclean.config.model.Tag;

import java.util.Collection;

public class RuleBundle extends VersionedData {
    @SerializedName("revision")
    private Integer revision;
    @SerializedName("tags")
    private Collection<Tag> tags;

    public Integer revision() {
        return revision;
    }

    public void revision(Integer r) {
        this.revision = r;
    }

    public Collection<Tag> tags() {
        return tags;
    }

    public void tags(Collection<Tag> tags) {
        this.tags = tags;
    }

    /* VersionedData: version of rule bundle */
    @Override
    protected int version() {
        return 1;
    }
}
