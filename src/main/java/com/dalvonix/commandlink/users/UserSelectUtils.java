/*
 * Matches organization-like objects by primary id and groups users into one list per organization,
 * keyed by an Organization built from the user's own org fields.
 */
package com.dalvonix.commandlink.users;

import com.dalvonix.commandlink.users.model.OrgInterface;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.users.model.Organization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSelectUtils {

    public static OrgInterface findOrgByList(List<? extends OrgInterface> orgs, OrgInterface org) {
        // Returns the first element whose primary id equals org's, found by a linear scan; a null
        // list, a null org or no match all give null.
        if(orgs==null ||org==null)
            return null;
        String uuid = org.getPrimaryId();
        for (OrgInterface sorg : orgs) {
            if (sorg.getPrimaryId().equals(uuid)) return sorg;
        }
        return null;
    }

    public static Map<OrgInterface, List<OrgManager>> getMapByUserList(List<OrgManager> us) {
        List<OrgInterface> orgs = new ArrayList<>();
        Map<OrgInterface, List<OrgManager>>  maps = new HashMap<>();
        if(us==null || us.size()<=0){
            return maps;
        }
        for (OrgManager u : us) {
            // The first Organization built for a given org id becomes that group's key, and later
            // users with the same id join its list. For example, users with org ids 5, 7, 5 give
            // two keys, and the list for 5 holds two users.
            Organization organization = new Organization();
            organization.setId(u.getResOrgId());
            organization.setName(u.getOrgname());
            OrgInterface org = findOrgByList(orgs, organization);
            if (org == null) {
                orgs.add(organization);
                List<OrgManager> list = new ArrayList<>();
                list.add(u);
                maps.put(organization,list);
            } else {
                // org is the same instance that was stored as the key, so this lookup finds it.
                List<OrgManager> list = maps.get(org);
                list.add(u);
            }
        }
        return maps;
    }

}
