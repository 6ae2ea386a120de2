package net.norvoto.ws.datatable;

import java.sql.ResultSet;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;

/**
 * Reads DataPrivilege rows joined with DATA_COLUMN; where both tables have a column of the same
 * name, the privilege's (the first of the join) is read.
 */
public class DataPrivilegeEntityHandler extends EntityLogic<DataPrivilege> {

    @Override
    public void load(ResultSet r, DataPrivilege x) throws Exception {
        x.id = (Integer) r.getObject("DATA_PRIVILEGE_ID");
        x.userId = (Integer) r.getObject("USER_ID");
        x.visible = r.getBoolean("VISIBLE");
        x.editable = r.getBoolean("EDITABLE");
        x.mandatory = r.getBoolean("MANDATORY");
        x.email = r.getBoolean("EMAIL");
        x.dataColumn = new DataColumn();
        Database.getInstance().getEntityHandler().load(r, x.dataColumn);
        super.load(r, x);
    }
}
